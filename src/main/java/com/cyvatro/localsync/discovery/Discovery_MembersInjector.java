/*
 * Sets Discovery's dependency fields by direct assignment and is used by Discovery_Factory right
 * after construction. Each static method writes exactly one field, so those fields must be
 * reachable from this package.
 */
package com.cyvatro.localsync.discovery;

import android.app.Application;
import android.net.wifi.WifiManager;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.BrandSyncDetails;

import dagger.MembersInjector;

public final class Discovery_MembersInjector {
    /**
     * There is no null check, so whatever value is passed, including null, is stored as is and
     * seen by any later use of the field.
     */
    public static void injectContext(Discovery instance, Application context) {
        instance.context = context;
    }

    public static void injectBrandSyncDetails(Discovery instance,
            BrandSyncDetails brandSyncDetails) {
        instance.brandSyncDetails = brandSyncDetails;
    }

    public static void injectConnection(Discovery instance, Connection connection) {
        instance.connection = connection;
    }

    public static void injectDevice(Discovery instance, Device device) {
        instance.device = device;
    }

    public static void injectSpAppManager(Discovery instance, SpAppManager spAppManager) {
        instance.spAppManager = spAppManager;
    }

    public static void injectSpcManager(Discovery instance, SpcManager spcManager) {
        instance.spcManager = spcManager;
    }

    public static void injectSettingsPref(Discovery instance, SettingsPref settingsPref) {
        instance.settingsPref = settingsPref;
    }

    /**
     * Discovery_Factory.get() calls this last, so once it returns every dependency field of the
     * instance has been set.
     */
    public static void injectWifiMgr(Discovery instance, WifiManager wifiMgr) {
        instance.wifiMgr = wifiMgr;
    }
}
