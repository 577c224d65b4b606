/*
 * Tracks screen on/off broadcasts and locks the app as soon as the screen goes off, provided it is
 * unlocked, a protection method is set and the auto-log-off delay is 0 or 525600.
 */
package com.cyvatro.android.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ScreenLockReceiver extends BroadcastReceiver {

    /**
     * Starts true, so isScreenOn reports on before any broadcast arrives.
     */
    public final AtomicBoolean screen_on = new AtomicBoolean(true);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_SCREEN_ON counts as off.
        screen_on.set(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
        // Fires the connection-check relay on every broadcast, before the lock decision.
        Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
        if (!screen_on.get()) {
            SpAppManager appManager = CyvaTroApp.getAppContext().getSpAppManager();
            if (appManager.isLocked()) {
                return;
            }
            if (appManager.getProtectionMethod() != ProtectionMethod.DISABLED) {
                int minutes = SettingsPref.getInstance().getAutoLogOffDelay();
                // these delay settings lock as soon as the screen turns off
                if (minutes == 525600 || minutes == 0) {
                    appManager.lock();
                }
            }
        }
    }

    public boolean isScreenOn() {
        return this.screen_on.get();
    }
}
