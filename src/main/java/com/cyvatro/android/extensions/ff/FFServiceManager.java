/*
 * Decides whether FFServerService should run, then starts it or stops it. updateService works on a
 * computation thread and first checks that the database file exists. Unless temporaryAllowService
 * is set, it also checks that the floating button or some enabled browser app needs the service.
 * Last, it checks that notifications on the silent channel are permitted, then starts the service
 * or signals stopServiceRelay and posts the optional callback to the main thread. A static
 * lifecycle hook reruns this decision when notification permission is missing while the service
 * runs.
 */
package com.cyvatro.android.extensions.ff;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.notifications.SpNotificationPermissions;

import java.io.File;
import java.util.List;

import kotlin.Unit;

/**
 * The static initializer runs once, on first use of this class, so the lifecycle hook is
 * registered only from then on and never twice.
 */
public class FFServiceManager {

    static {
        // disables the FAB and updates the service once notification permissions are revoked
        CyvaTroApp.getAppContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) { checkNotificationsPerm(activity); }

            @Override
            public void onActivityPaused(Activity activity) { checkNotificationsPerm(activity); }

            // Runs on every resume and pause. Only when the service is running and the silent
            // channel lacks permission does it switch the floating button setting off and
            // re-evaluate the service with that setting.
            public final void checkNotificationsPerm(Activity activity) {
                final SettingsPref settingsPref = SettingsPref.getInstance();
                if (FFServerService.isRunning()) {
                    if (!SpNotificationPermissions.isNotificationPermissionsGranted(activity, "sp_channel_silent")) {
                        settingsPref.setEnabledFab(false);
                        updateService(activity);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static void updateService(Context context) {
        updateService(context, null);
    }

    /**
     * Returns at once while the work runs on a computation thread; each branch posts cbk, when
     * given, to the main thread after its start or stop decision. Example: with the database
     * present, the button disabled and no enabled apps, the service stops unless
     * temporaryAllowService is true, which sends it on to the permission check instead.
     */
    public static void updateService(Context context, Runnable cbk) {
        AsyncUtils.startOnComputation(() -> {
            final SettingsPref settingsPref = SettingsPref.getInstance();
            final File dbFile = new File(SPDBManager.getPath(context));
            // A missing database file stops the service before any setting is read.
            if (!dbFile.exists()) {
                stopFFServerService();
                if (cbk != null) {
                    AsyncUtils.startOnMain(cbk::run);
                }
                return;
            }
            // Loading goes through FFUtils.loadArray, which first reconciles the stored list with
            // installed browsers, so this call may rewrite preferences.
            final List<String> enabledFFApps = FFUtils.loadFFEnabledApps(context);
            if (!temporaryAllowService) {
                if (!settingsPref.isEnabledFab() && enabledFFApps.isEmpty()) {
                    stopFFServerService();
                    if (cbk != null) {
                        AsyncUtils.startOnMain(cbk::run);
                    }
                    return;
                }
            }
            // Which runnable the permission check invokes decides start or stop; the start branch
            // skips starting when isRunning already reports an instance.
            SpNotificationPermissions.checkNotificationPermissions(context, "sp_channel_silent", new Runnable() {
                @Override
                public void run() {
                    if (!FFServerService.isRunning()) {
                        MiscMethods.startService(context, new Intent(context, FFServerService.class));
                    }
                    if (cbk != null) {
                        AsyncUtils.startOnMain(cbk::run);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    stopFFServerService();
                    if (cbk != null) {
                        AsyncUtils.startOnMain(cbk::run);
                    }
                }
            });
        });
    }

    /**
     * Has effect only on a created service, since the relay is subscribed in onCreate.
     */
    public static void stopFFServerService() {
        FFServerService.stopServiceRelay.accept(Unit.INSTANCE);
    }

    /**
     * When true, updateService skips only the enabled-features check; the database and
     * notification-permission checks still apply.
     */
    public static boolean temporaryAllowService = false;

    public static void setTemporaryAllowService(boolean value) {
        temporaryAllowService = value;
    }
}
