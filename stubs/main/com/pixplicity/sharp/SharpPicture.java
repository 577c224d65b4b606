// Stand-in for com.pixplicity.sharp.SharpPicture (part of the Sharp SVG renderer, not served by
// any registry this project reaches): holds the picture Sharp recorded.
package com.pixplicity.sharp;

import android.graphics.Picture;

public class SharpPicture {

    private final Picture picture;

    SharpPicture(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }
}
