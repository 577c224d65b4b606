package com.cyvatro.android.misc.statusbar;

import android.view.View;
import android.view.Window;

/**
 * Switches single window flags and system UI visibility flags on or off.
 */
public class WindowTool {

    public static void setFlag(Window window, boolean enabled, int flag) {
        if (enabled) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }

    public static void setUIVisibilityFlag(Window window, boolean enabled, int flag) {
        final View decorView = window.getDecorView();
        final int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(enabled ? visibility | flag : visibility & ~flag);
    }
}
