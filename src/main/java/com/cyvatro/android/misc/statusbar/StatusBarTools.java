/*
 * Colors the status and navigation bars of an activity's window, choosing by API level between a
 * tint overlay with translucent bars on older releases and direct window bar colors on newer ones.
 * setNavBarAndStatusBarColors defers both calls until the decor view counts as visible. The
 * translucency flags are looked up by reflection once, at class load, with -1 meaning the platform
 * lacks the flag. setTranslucent falls back to a system UI visibility value found through a system
 * shared library name when the window flag cannot be used.
 */
package com.cyvatro.android.misc.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.ColorUtil;
import com.cyvatro.android.misc.MiscMethods;

import java.lang.reflect.Field;

public class StatusBarTools {
    public static int FLAG_TRANSLUCENT_NAVIGATION = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    public static int FLAG_TRANSLUCENT_STATUS    = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

    static {
        try {
            Field flag = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_STATUS");
            FLAG_TRANSLUCENT_STATUS = flag.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            FLAG_TRANSLUCENT_STATUS = -1;
        }

        try {
            Field flag = WindowManager.LayoutParams.class.getField("FLAG_TRANSLUCENT_NAVIGATION");
            FLAG_TRANSLUCENT_NAVIGATION = flag.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            FLAG_TRANSLUCENT_NAVIGATION = -1;
        }

    }

    public static void setNavBarAndStatusBarColors(final Activity activity, final int navbarColor, final int statusBarColor) {
        // Status bar is colored before the navigation bar each time this runs.
        final Runnable runnable = () -> {
            setStatusBarColor(activity, statusBarColor);
            setNavBarColor(activity, navbarColor);
        };

        final View view = activity.getWindow().getDecorView();

        // When the decor view is not yet visible, a layout listener waits instead; it stays
        // registered across layouts until a pass finds the view visible, then removes itself so
        // the colors are applied only once.
        if(MiscMethods.isVisible(view, 100)) {
            view.post(runnable);
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (MiscMethods.isVisible(view, 100)) {
                        // A dead observer cannot be modified, so removal is skipped rather than
                        // throwing.
                        if (view.getViewTreeObserver().isAlive()) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        view.post(runnable);
                    }
                }
            });
        }
    }

    public static void setNavBarColor(Activity activity, final int navbarColor) {
        try {
            Window window = activity.getWindow();
            // The darkness test drives both the icon mode request and, when that request fails,
            // whether the color is darkened.
            boolean isDarkColor = ColorUtil.trueDarkColor(navbarColor);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                // Shifts the first decor child down by the top inset reported by the tint manager,
                // so content sits below the translucent bar.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ViewGroup) window.getDecorView()).getChildAt(0).getLayoutParams();
                params.topMargin = tintManager.getConfig().getPixelInsetTop(false);
                int statusBarTintColor = Color.BLACK;
                // The tint is a 0.65-factor blend of the requested color with black, not the color
                // itself.
                statusBarTintColor = ColorUtil.blend(navbarColor, statusBarTintColor, 0.65f);

                setTranslucent(window, true, BarType.NAVBAR);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setNavigationBarTintColor(statusBarTintColor);

                StatusBarIconsDarkMode.setDarkIconMode(window, !isDarkColor, BarType.NAVBAR);
            } else {
                // Only when the icon mode request reports success is the exact color used;
                // otherwise a light color is swapped for its blend with black while a dark one is
                // kept.
                if (StatusBarIconsDarkMode.setDarkIconMode(window, !isDarkColor, BarType.NAVBAR)) {
                    window.setNavigationBarColor(navbarColor);
                } else {
                    window.setNavigationBarColor(isDarkColor ? navbarColor : ColorUtil.blend(navbarColor, Color.BLACK, 0.65f));
                }

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.setNavigationBarDividerColor(ContextCompat.getColor(window.getContext(), R.color.gray));
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
        }
    }

    public static void setStatusBarColor(Activity activity, final int statusBarColor) {
        try {
            Window window = activity.getWindow();
            boolean isDarkColor = ColorUtil.trueDarkColor(statusBarColor);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((ViewGroup) window.getDecorView()).getChildAt(0).getLayoutParams();
                // Same inset adjustment as the navigation bar path; both methods set this margin
                // on the same child.
                params.topMargin = tintManager.getConfig().getPixelInsetTop(false);
                int statusBarTintColor = Color.BLACK;

                statusBarTintColor = ColorUtil.blend(statusBarColor, statusBarTintColor, 0.65f);

                setTranslucent(window, true, BarType.STATUSBAR);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintColor(statusBarTintColor);

                StatusBarIconsDarkMode.setDarkIconMode(window, !isDarkColor, BarType.STATUSBAR);
            } else {
                // Mirrors the navigation bar choice: exact color on success, otherwise light
                // colors are blended with black at 0.65.
                if (StatusBarIconsDarkMode.setDarkIconMode(window, !isDarkColor, BarType.STATUSBAR)) {
                    window.setStatusBarColor(statusBarColor);
                } else {
                    window.setStatusBarColor(isDarkColor ? statusBarColor : ColorUtil.blend(statusBarColor, Color.BLACK, 0.65f));
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
        }
    }

    public static void setTranslucent(Window window, final boolean enabled, BarType barType) {
        int flag = barType == BarType.STATUSBAR ? FLAG_TRANSLUCENT_STATUS : FLAG_TRANSLUCENT_NAVIGATION;

        // If the API level is 19 or more but the flag lookup gave -1, control still reaches the
        // branch below.
        if (Build.VERSION.SDK_INT >= 19 && flag != -1) {
            WindowTool.setFlag(window, enabled, flag);
        } else if (Build.VERSION.SDK_INT > 17) {
            // A null result means no matching value was found, and the window is left unchanged.
            Integer transparentFlag = getStatusBarAPITransparentValue(window.getContext());
            if (transparentFlag != null) {
                WindowTool.setUIVisibilityFlag(window, enabled, transparentFlag);
            }
        }
    }


    public static Integer getStatusBarAPITransparentValue(Context context){
        String service = null;
        // Every library name is checked, so when several match, the last match in the list decides
        // which field name is used.
        for(String value : context.getApplicationContext().getPackageManager().getSystemSharedLibraryNames()){
            if ("touchwiz".equals(value)) { // Samsung
                service = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
            } else if (value.startsWith("com.sonyericsson.navigationbar")) { // Sony
                service = "SYSTEM_UI_FLAG_TRANSPARENT";
            }
        }

        if(null != service){
            try {
                Field field = View.class.getField(service);
                // Only an int-typed static field is accepted; any other type, like a missing field
                // or any exception, ends in returning null.
                if (field != null && field.getType() == Integer.TYPE) {
                    return field.getInt(null);
                }
            } catch (Exception e) {//intentionally left blank
            }
        }
        return null;
    }
}
