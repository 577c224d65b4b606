package com.cyvatro.android.misc.webview.oreocompatible.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Covers a window with a still picture of itself while a web view is swapped underneath, so the
 * user sees no flicker, and takes the cover away again.
 */
public class UIHelper {
    public final Map<Window, View> dummyViews = new WeakHashMap<>();

    public void addDummyView(Window window) {
        removeDummyView(window);
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        ImageView dummyView = new ImageView(decorView.getContext());
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            try {
                Bitmap snapshot = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
                decorView.draw(new Canvas(snapshot));
                dummyView.setImageBitmap(snapshot);
            } catch (Throwable e) {
                // Out of memory or a view that cannot draw: an empty cover still hides the swap.
                e.printStackTrace();
            }
        }
        // Takes the touches meant for the page while it is covered.
        dummyView.setClickable(true);
        decorView.addView(dummyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dummyViews.put(window, dummyView);
    }

    public void removeDummyView(Window window) {
        View dummyView = dummyViews.remove(window);
        if (dummyView != null && dummyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) dummyView.getParent()).removeView(dummyView);
        }
    }
}
