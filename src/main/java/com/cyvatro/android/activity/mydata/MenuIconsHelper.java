/*
 * Tints toolbar icons with tint_icon_toolbar and applies them to whichever matching items a menu
 * contains. Because the class is a singleton holding the Application context, each drawable is
 * built on first use and then reused for every later menu.
 */
package com.cyvatro.android.activity.mydata;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.drawables.SPDrawableTools;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MenuIconsHelper {
    public final Context context;
    public Drawable searchIcon;
    public Drawable editIcon;
    public Drawable magicIcon;
    public Drawable printerIcon;
    public Drawable saveIcon;

    @Inject
    public MenuIconsHelper(Application context) {
        this.context = context;
    }

    public void handleMenuIcons(Menu menu) {
        // A null field means that icon has not been built yet; each icon is created once, on the
        // first call.
        if (searchIcon == null) {
            searchIcon = SPDrawableTools.getTintedDrawable(context, R.drawable.icon_search, R.color.tint_icon_toolbar);
        }

        if (editIcon == null) {
            editIcon = SPDrawableTools.getTintedDrawable(context, R.drawable.ic_edit, R.color.tint_icon_toolbar);
        }

        if (magicIcon == null) {
            magicIcon = SPDrawableTools.getTintedDrawable(context, R.drawable.ic_magic, R.color.tint_icon_toolbar);
        }

        if (printerIcon == null) {
            printerIcon = SPDrawableTools.getTintedDrawable(context, R.drawable.ic_printer, R.color.tint_icon_toolbar);
        }

        if (saveIcon == null) {
            saveIcon = SPDrawableTools.getTintedDrawable(context, R.drawable.ic_correct, R.color.tint_icon_toolbar);
        }

        // findItem returns null when the menu lacks that item, so each menu gets icons only for
        // the items it actually has.
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            item.setIcon(searchIcon);
        }

        item = menu.findItem(R.id.menu_edit);
        if (item != null) {
            item.setIcon(editIcon);
        }

        item = menu.findItem(R.id.menu_print);
        if (item != null) {
            item.setIcon(printerIcon);
        }

        item = menu.findItem(R.id.menu_save);
        if (item != null) {
            item.setIcon(saveIcon);
        }

        item = menu.findItem(R.id.menu_send);
        // The send item reuses the save icon.
        if (item != null) {
            item.setIcon(saveIcon);
        }

    }
}
