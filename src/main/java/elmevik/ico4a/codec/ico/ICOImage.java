/*
 * Represents one image read from an icon file as a BMPImage, built from the decoded bitmap and its
 * info header.
 */
package elmevik.ico4a.codec.ico;

import android.graphics.Bitmap;

import elmevik.ico4a.codec.bmp.BMPImage;
import elmevik.ico4a.codec.bmp.InfoHeader;

public class ICOImage extends BMPImage {
    public ICOImage(Bitmap bitmap, InfoHeader header, IconEntry entry) {
        super(bitmap, header);
    }

    public void setPngCompressed(boolean pngCompressed) {
    }

    public void setIconIndex(int i) {
    }
}
