/*
 * Schedules a one-time prompt about app optimizations while the legacy accessibility autofill
 * engine is on. Accessibility events call updateA11yEventTime to stamp lastCheckedTime. Signals
 * pushed through accept reach the subscriber that startTracking registers. That subscriber starts
 * the timer when it is unset, and once at least 30 seconds have passed since the stamp, it runs
 * checkBatteryOptimization and clears the stamp. A stored preference flag limits the prompt to a
 * single showing.
 */
package com.cyvatro.android.autofill.apis.a11y;

import android.content.SharedPreferences;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.autofill.AutofillManager;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.permissions.PermissionUtils;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class AppOptimizationsCheck {

    public final static PublishRelay<Unit> checkRelay = PublishRelay.create();
    public static long lastCheckedTime = 0;

    public static PublishRelay<Unit> getCheckRelay() {
        return checkRelay;
    }

    public static void accept() {
        getCheckRelay().accept(Unit.INSTANCE);
    }

    public static void startTracking() {
        getCheckRelay().subscribe((event) -> {
            if (AutofillManager.isAutofillEngineEnabled(CyvaTroApp.getAppContext(), AutofillType.LEGACY_AUTOFILL)) {
                if (lastCheckedTime == 0) {
                    updateA11yEventTime();
                } else if (System.currentTimeMillis() - lastCheckedTime >= TimeUnit.SECONDS.toMillis(30)) {
                    checkBatteryOptimization();
                    lastCheckedTime = 0;
                }
            }
        });
    }

    public static void updateA11yEventTime() {
        lastCheckedTime = System.currentTimeMillis();
    }

    public static void checkBatteryOptimization() {
        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext());
        String optimizationsKey = "AppOptimizationsCheck";
        boolean optimizationsChecked = sp.getBoolean(optimizationsKey, false);

        if (!optimizationsChecked && PermissionUtils.isDeviceHasAppOptimizations(CyvaTroApp.getAppContext())) {
            // The flag is written before the request is made, so the prompt is not repeated even
            // if the request fails.
            sp.edit().putBoolean(optimizationsKey, true).apply();
            InjectorKt.getLegacyInjector().getPermissionRequestController().askAppOptimization(CyvaTroApp.getAppContext(), null);
        }

    }
}
