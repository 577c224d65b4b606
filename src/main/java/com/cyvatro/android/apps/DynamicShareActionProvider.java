/*
 * Fills the share submenu each time it is opened. It queries the package manager for activities
 * that accept ACTION_SEND with shareDataType, sorts them by label and adds one item per app.
 * Picking an item calls share, which builds a new explicit intent for that app and starts it. The
 * type and the listener are plain fields read when the menu is prepared and when an app is picked,
 * so setting them later affects the next opening or pick.
 */
package com.cyvatro.android.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.cyvatro.android.logging.SpLog;

import java.util.Collections;
import java.util.List;

/**
 * Share action whose submenu lists the apps that take ACTION_SEND of the set data type. Unlike a
 * fixed share intent, the extras are asked from the listener at the moment an app is picked, so
 * they describe the current state (for example the page open now).
 */
public class DynamicShareActionProvider extends ActionProvider {

    public interface OnShareIntentUpdateListener {
        Bundle onShareIntentExtrasUpdate();
    }

    public final Context context;
    /**
     * The same type is used for the query and for the sent intent, so the chosen app is one that
     * declared it takes this type.
     */
    public String shareDataType = "text/plain";
    public OnShareIntentUpdateListener onShareIntentUpdateListener;

    public DynamicShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareDataType(String shareDataType) {
        this.shareDataType = shareDataType;
    }

    public void setOnShareIntentUpdateListener(OnShareIntentUpdateListener listener) {
        this.onShareIntentUpdateListener = listener;
    }

    @Override
    public View onCreateActionView() {
        // The item keeps its own icon; picking an app happens in the submenu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first so that items from an earlier opening do not pile up.
        subMenu.clear();
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(shareDataType), 0);
        // Sorts in place by display label; each item's id and order are its index after sorting,
        // so the third app in label order gets id 2 and order 2.
        Collections.sort(targets, new ResolveInfo.DisplayNameComparator(packageManager));

        for (int i = 0; i < targets.size(); i++) {
            final ResolveInfo target = targets.get(i);
            // Each listener captures its own ResolveInfo, so a pick shares to that app no matter
            // what the item id is.
            subMenu.add(Menu.NONE, i, i, target.loadLabel(packageManager))
                    .setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            share(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                            return true;
                        }
                    });
        }
    }

    public final void share(ComponentName target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareDataType);
        intent.setComponent(target);
        // With no listener, or with null extras, the intent carries only its type and target.
        if (onShareIntentUpdateListener != null) {
            Bundle extras = onShareIntentUpdateListener.onShareIntentExtrasUpdate();
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If the app cannot be started, for example because it was removed after the menu was
        // built, the exception is only logged and the user sees nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }
}
