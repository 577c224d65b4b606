package com.cyvatro.android.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cyvatro.android.logging.SpLog;

/**
 * System-wide (not local) broadcasts. Receivers registered here take system broadcasts and the
 * app's own, but none sent by other apps.
 */
public class BroadcastTools {

    public static void registerGlobalBroadcastIntent(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A receiver that is not registered is only logged.
     */
    public static void unregisterGlobalBroadcastIntent(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            SpLog.logException(e);
        }
    }

    public static void sendGlobalBroadcastIntent(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
