/*
 * Scrolls a ScrollView on each global layout pass so that a location view sits a little below the
 * top of the content area, for example after the soft keyboard shrinks the visible window. Setting
 * the ignore flag makes the listener skip passes: it absorbs two layout passes, clears itself on
 * the second, and scrolling resumes on the third.
 */
package com.cyvatro.android.misc.guihelper;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ScrollView;

import com.daimajia.easing.R;

/**
 * Class to handle when keyboard appear. We calculate coordinates of view and then we scroll the scrollView
 * to the right place.
 */
public class GlobalLayoutKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Activity parentActivity;
    public final View view;
    public final View locationView;
    /**
     * The first ignored pass sets this flag, and the second ignored pass clears both flags.
     */
    public boolean resetNextIgnorePasswordOnGlobalLayout;
    public boolean ignorePasswordOnGlobalLayout;

    public GlobalLayoutKeyboardListener(Activity parentActivity, View view, View locationView) {
        this.parentActivity = parentActivity;
        this.view = view;
        this.locationView = locationView;
    }

    @Override
    public void onGlobalLayout() {
        if (ignorePasswordOnGlobalLayout) {
            if(resetNextIgnorePasswordOnGlobalLayout) {
                resetNextIgnorePasswordOnGlobalLayout = false;
                ignorePasswordOnGlobalLayout = false;
            }
            else {
                resetNextIgnorePasswordOnGlobalLayout = true;
            }
        }
        else {
            if (parentActivity == null) return;

            final ScrollView scrollView = view.findViewById(R.id.scrollView);
            int[] locations = new int[2];
            locationView.getLocationInWindow(locations);

            /* Visible part of the window, which shrinks when the keyboard is shown */
            Rect outRect = new Rect();
            Window window = parentActivity.getWindow();
            window.findViewById(Window.ID_ANDROID_CONTENT).getWindowVisibleDisplayFrame(outRect);
            int labelTop = outRect.top;
            int statusBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - labelTop;

            // 25dp in pixels, for example 50 px at density 2, keeps a margin above the location
            // view.
            final int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, parentActivity.getResources().getDisplayMetrics());
            // Because statusBarHeight is the content top minus labelTop, this reduces to the
            // view's y minus the content top minus the offset: with y=900, content top 60 and
            // offset 50 px the result is 790 and the view scrolls, while y=200 gives 90, which is
            // not above 100, so nothing moves.
            final int scrollTo = locations[1] - labelTop - statusBarHeight - offset;
            if (scrollTo > 100) {
                scrollView.scrollTo(0, scrollTo);
            }
        }
    }

    public void setIgnorePasswordOnGlobalLayout(boolean ignorePasswordOnGlobalLayout) {
        this.ignorePasswordOnGlobalLayout = ignorePasswordOnGlobalLayout;
    }

}
