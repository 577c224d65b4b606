/*
 * Builds Discovery objects for Dagger. The factory holds one Provider per dependency. Each get()
 * call constructs a new Discovery with its no-argument constructor and then sets its eight fields
 * through Discovery_MembersInjector. Because the fields are assigned only after construction,
 * Discovery's constructor cannot rely on any of them. The static create method only forwards its
 * arguments to the constructor.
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

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each provider field supplies one Discovery dependency. Whether two Discovery objects share a
 * dependency instance depends on what that provider returns, not on this class.
 */
public final class Discovery_Factory implements Factory<Discovery> {
    public final Provider<Application> contextProvider;

    public final Provider<BrandSyncDetails> brandSyncDetailsProvider;

    public final Provider<Connection> connectionProvider;

    public final Provider<Device> deviceProvider;

    public final Provider<SpAppManager> spAppManagerProvider;

    public final Provider<SpcManager> spcManagerProvider;

    public final Provider<SettingsPref> settingsPrefProvider;

    public final Provider<WifiManager> wifiMgrProvider;

    public Discovery_Factory(
            Provider<Application> contextProvider,
            Provider<BrandSyncDetails> brandSyncDetailsProvider,
            Provider<Connection> connectionProvider,
            Provider<Device> deviceProvider,
            Provider<SpAppManager> spAppManagerProvider,
            Provider<SpcManager> spcManagerProvider,
            Provider<SettingsPref> settingsPrefProvider,
            Provider<WifiManager> wifiMgrProvider) {
        this.contextProvider = contextProvider;
        this.brandSyncDetailsProvider = brandSyncDetailsProvider;
        this.connectionProvider = connectionProvider;
        this.deviceProvider = deviceProvider;
        this.spAppManagerProvider = spAppManagerProvider;
        this.spcManagerProvider = spcManagerProvider;
        this.settingsPrefProvider = settingsPrefProvider;
        this.wifiMgrProvider = wifiMgrProvider;
    }

    @Override
    public Discovery get() {
        // A fresh Discovery is made on every call and nothing here caches it, so any
        // single-instance rule has to come from whatever wraps this factory.
        Discovery instance = new Discovery();
        // Each provider is queried once per Discovery, in this fixed order. If a provider throws,
        // the partly filled instance is never returned.
        Discovery_MembersInjector.injectContext(instance, contextProvider.get());
        Discovery_MembersInjector.injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
        Discovery_MembersInjector.injectConnection(instance, connectionProvider.get());
        Discovery_MembersInjector.injectDevice(instance, deviceProvider.get());
        Discovery_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
        Discovery_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
        Discovery_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
        Discovery_MembersInjector.injectWifiMgr(instance, wifiMgrProvider.get());
        return instance;
    }

    /**
     * Takes the providers in the same order as the constructor and passes them straight through
     * without any checks.
     */
    public static Discovery_Factory create(
            Provider<Application> contextProvider,
            Provider<BrandSyncDetails> brandSyncDetailsProvider,
            Provider<Connection> connectionProvider,
            Provider<Device> deviceProvider,
            Provider<SpAppManager> spAppManagerProvider,
            Provider<SpcManager> spcManagerProvider,
            Provider<SettingsPref> settingsPrefProvider,
            Provider<WifiManager> wifiMgrProvider) {
        return new Discovery_Factory(
      contextProvider,
      brandSyncDetailsProvider,
      connectionProvider,
      deviceProvider,
      spAppManagerProvider,
      spcManagerProvider,
      settingsPrefProvider,
      wifiMgrProvider);
    }
}
