/*
 * Builds alpha fade animations; getFadeIn fades from transparent to opaque over 333 ms through the
 * general getFade helper.
 */
package com.cyvatro.android.misc;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class Animations {

    public static Animation getFade(float from, float to, final long duration) {
        return new AlphaAnimation(from, to) {{
            setDuration(duration);
        }};
    }

    public static Animation getFadeIn() {
        return getFade(0f, 1f, 333L);
    }
}
