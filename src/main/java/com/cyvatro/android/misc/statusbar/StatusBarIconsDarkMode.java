package com.cyvatro.android.misc.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Dark or light icons on a system bar, for bars in light or dark colours.
 */
public class StatusBarIconsDarkMode {

    /**
     * Asks for dark icons on the given bar (or light ones when dark is false).
     *
     * @return true when the system could apply it: the status bar from API 23, the navigation bar
     * from API 26; false otherwise, and then nothing changes
     */
    public static boolean setDarkIconMode(Window window, boolean dark, BarType barType) {
        final int flag;
        if (barType == BarType.STATUSBAR) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            flag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        WindowTool.setUIVisibilityFlag(window, dark, flag);
        return true;
    }
}
