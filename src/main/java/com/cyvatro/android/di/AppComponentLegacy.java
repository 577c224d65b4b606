/*
 * Provision methods that return objects straight from the graph, for code that fetches its
 * dependencies instead of having them injected. AppComponent extends this interface, so each
 * getter is resolved through its modules and scope.
 */
package com.cyvatro.android.di;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.localsync.discovery.Discovery;

/**
 * For injecting into 'legacy code'.
 */
public interface AppComponentLegacy {
    /**
     * Each call asks the graph again: a singleton-scoped type comes back as the same instance
     * every time, while an unscoped one comes back as a fresh instance.
     */
    SpAppManager getSpAppManager();
    AndroidAppUtils getAndroidAppUtils();
    SettingsPref getSettingsPref();
    DefaultPref getDefaultPref();
    NagScreenManager getNagScreenManager();
    PackageManagerHelper getPackageManagerHelper();
    PermissionRequestController getPermissionRequestController();
    AppsList getAppsList();

    SpcManager getSpcManager();
    SpNotificationManager getSpNotificationManager();
    Discovery getDiscovery();
    Connection getConnection();
}
