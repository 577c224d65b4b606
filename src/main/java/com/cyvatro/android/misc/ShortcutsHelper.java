/*
 * Adds a launcher shortcut for an intent: below API 25 through the legacy install-shortcut
 * broadcast, otherwise through ShortcutManager, requesting a pinned shortcut on API 26+ when
 * supported and falling back to a dynamic shortcut.
 */
package com.cyvatro.android.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.cyvatro.android.logging.SpLog;

import java.util.Collections;
import java.util.List;

/**
 * NewApi is suppressed because the newer calls sit behind the SDK_INT checks in addShortcut.
 */
@SuppressLint("NewApi")
public class ShortcutsHelper {
    public static void addShortcut(Context context, Intent intent, String label, String id, Bitmap bitmap) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, intent );
            shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, label);
            shortcutIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON, bitmap );
            shortcutIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
            BroadcastTools.sendGlobalBroadcastIntent(context, shortcutIntent);
            // Returning here keeps the ShortcutManager path for API 25 and up.
            return;
        }
        try {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, id)
                    .setShortLabel(label)
                    .setLongLabel(label)
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setIntent(intent)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && sm.isRequestPinShortcutSupported()) {
                // No result callback is passed, so whether the user accepts the pin is not
                // reported.
                sm.requestPinShortcut(shortcut, null);
            } else {
                // add Dynamic shortcut
                List<ShortcutInfo> scuts = sm.getDynamicShortcuts();
                // An existing id is skipped, so a repeat call keeps the first shortcut's label and
                // intent.
                if (!containsId(scuts, id)) {
                    // Added alone, so a refusal leaves the existing shortcuts in place.
                    sm.addDynamicShortcuts(Collections.singletonList(shortcut));
                }
            }
        } catch (Throwable e) {
            // Failures, including a null ShortcutManager, are only logged.
            SpLog.logException(e);
        }
    }

    /**
     * Linear scan by id; id must be non-null because equals is called on it.
     */
    private static boolean containsId(List<ShortcutInfo> scuts, String id) {
        for (ShortcutInfo s : scuts) {
            if (id.equals(s.getId())) {
                return true;
            }
        }
        return false;
    }

}
