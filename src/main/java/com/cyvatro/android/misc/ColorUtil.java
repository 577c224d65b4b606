package com.cyvatro.android.misc;

import android.graphics.Color;

public class ColorUtil {

    /**
     * True when the colour is dark, judged by its perceived brightness (ITU-R BT.601 weights).
     */
    public static boolean trueDarkColor(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }

    /**
     * Mixes two colours half and half, alpha included.
     */
    public static int blend(int color1, int color2) {
        return blend(color1, color2, 0.5);
    }

    /**
     * Mixes two colours, alpha included. ratio is the share of color1, the rest is color2: 1 gives
     * color1, 0 gives color2.
     */
    public static int blend(int color1, int color2, double ratio) {
        double inverse = 1 - ratio;
        int a = (int) Math.round(Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
        int r = (int) Math.round(Color.red(color1) * ratio + Color.red(color2) * inverse);
        int g = (int) Math.round(Color.green(color1) * ratio + Color.green(color2) * inverse);
        int b = (int) Math.round(Color.blue(color1) * ratio + Color.blue(color2) * inverse);
        return Color.argb(a, r, g, b);
    }
}
