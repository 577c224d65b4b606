/*
 * Hands the application given at construction, and system services looked up from it, to the
 * dependency graph. No method caches its result: each call asks the application again.
 */
package com.cyvatro.android.di;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application and the system services taken from it.
 */
@Module
public class AndroidModule {
    /**
     * Set once in the constructor; every provider method reads it.
     */
    private final Application application;

    public AndroidModule(Application application) {
        this.application = application;
    }

    @Provides
    public Application getApplication() {
        return application;
    }

    @Provides
    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    @Provides
    public Resources getResources() {
        return application.getResources();
    }

    @Provides
    public ActivityManager getActivityManager() {
        // getSystemService returns Object, so the cast gives the type the graph asks for.
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    public AlarmManager getAlarmManager() {
        return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    }

    @Provides
    public WifiManager getWifiManager() {
        // Looked up through the application context, unlike the other services.
        return (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
