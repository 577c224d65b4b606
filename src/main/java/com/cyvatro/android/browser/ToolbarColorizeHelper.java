/*
 * Gives a toolbar one foreground colour. Text gets the colour directly; drawables get a shared
 * SRC_ATOP colour filter, which paints the colour over only the drawable's visible pixels, so each
 * icon keeps its shape. Menu items drawn as their own views inside the ActionMenuView are coloured
 * one by one, since tinting the menu's icons alone may not reach them.
 */
package com.cyvatro.android.browser;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Gives every part of a toolbar one foreground colour: title, subtitle, navigation icon,
 * overflow icon, menu item icons and action views.
 */
public class ToolbarColorizeHelper {

    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tint(toolbar.getNavigationIcon(), colorFilter);
        tint(toolbar.getOverflowIcon(), colorFilter);

        Menu menu = toolbar.getMenu();
        // Covers every menu item's icon, including the items kept in the overflow.
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), colorFilter);
        }

        // Items shown on the bar are drawn by their own views.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Only direct ActionMenuView children of the toolbar are searched, one level deep.
            if (child instanceof ActionMenuView) {
                ActionMenuView menuView = (ActionMenuView) child;
                for (int j = 0; j < menuView.getChildCount(); j++) {
                    colorizeView(menuView.getChildAt(j), color, colorFilter);
                }
            }
        }
        // Forces a redraw so the new colours show at once.
        toolbar.invalidate();
    }

    private static void colorizeView(View view, int color, PorterDuffColorFilter colorFilter) {
        if (view instanceof ImageView) {
            tint(((ImageView) view).getDrawable(), colorFilter);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
            // Text-labelled items also get their compound drawables tinted; a view that is neither
            // an ImageView nor a TextView is left unchanged.
            for (Drawable drawable : ((TextView) view).getCompoundDrawables()) {
                tint(drawable, colorFilter);
            }
        }
    }

    private static void tint(Drawable drawable, PorterDuffColorFilter colorFilter) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate();
            drawable.setColorFilter(colorFilter);
        }
    }
}
