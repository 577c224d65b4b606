/*
 * Shows and removes floating overlay views through the system WindowManager. One lazily created
 * shared instance holds the window manager and an overlay permission checker. addView does the
 * actual window insertion inside the checker's callback, and removeView detaches a view at once.
 * Failures on both paths are logged, not thrown.
 */
package com.cyvatro.android.autofill.windowmanager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.permissions.OverlayPermissionsCheck;

public class WindowManagerHelper {
    public WindowManager wm;
    public OverlayPermissionsCheck overlayPermissionsCheck;
    public static WindowManagerHelper windowManagerHelper;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static WindowManagerHelper getInstance() {
        if (windowManagerHelper == null) {
            windowManagerHelper = new WindowManagerHelper();
        }
        return windowManagerHelper;
    }

    public WindowManagerHelper() {
        wm = (WindowManager) CyvaTroApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        overlayPermissionsCheck = new OverlayPermissionsCheck(CyvaTroApp.getAppContext());
    }

    /**
     * x and y are in dp and are converted to pixels using the view's own context. With TOP|LEFT
     * gravity they are offsets from the top-left corner.
     */
    public void addView(final View view, final int x, final int y) {
        overlayPermissionsCheck.checkForPermissions(new Runnable() {
            @Override
            public void run() {
                try {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    // These flags let the window extend past the screen limits, pass touches
                    // outside it to the windows behind, and never take input focus, so the app
                    // underneath keeps its keyboard and its focused field.
                    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.x = MiscMethods.dip2px(view.getContext(), x);
                    params.y = MiscMethods.dip2px(view.getContext(), y);
                    SpLog.log("AutofillServicePreO: Position - " + params.x + "x" + params.y);
                    params.format = PixelFormat.TRANSLUCENT;
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.type = SPDialog.WINDOW_TYPE;
                    wm.addView(view, params);
                } catch (Throwable e) {
                    SpLog.logException(e);
                }

            }
        }, null);
    }

    public void removeView(View view) {
        try {
            // removeViewImmediate detaches the view synchronously. Removing a view that was never
            // added throws, and that exception is caught and logged.
            wm.removeViewImmediate(view);
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }
}
