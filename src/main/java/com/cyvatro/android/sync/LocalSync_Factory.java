/*
 * Builds LocalSync objects for the injection graph by calling the no-argument constructor and then
 * filling six fields from the stored providers. The two base-class fields are set through
 * BaseSync_MembersInjector and the four LocalSync-specific ones through LocalSync_MembersInjector.
 * Each get() call creates a new LocalSync and asks every provider once, so whether the
 * dependencies are shared depends on how those providers are scoped.
 */
package com.cyvatro.android.sync;

import android.net.wifi.WifiManager;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalSync_Factory implements Factory<LocalSync> {
  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<Connection> connectionProvider;

  public final Provider<Discovery> discoveryProvider;

  public final Provider<SpcManager> spcManagerProvider;

  public final Provider<WifiManager> wifiMgrProvider;

  public LocalSync_Factory(Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider, Provider<Connection> connectionProvider,
      Provider<Discovery> discoveryProvider, Provider<SpcManager> spcManagerProvider,
      Provider<WifiManager> wifiMgrProvider) {
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.connectionProvider = connectionProvider;
    this.discoveryProvider = discoveryProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.wifiMgrProvider = wifiMgrProvider;
  }

  @Override
  public LocalSync get() {
    // The constructor runs before any of the six fields is assigned, so code in LocalSync's
    // constructor cannot use these dependencies yet.
    LocalSync instance = new LocalSync();
    BaseSync_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    BaseSync_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    LocalSync_MembersInjector.injectConnection(instance, connectionProvider.get());
    LocalSync_MembersInjector.injectDiscovery(instance, discoveryProvider.get());
    LocalSync_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    LocalSync_MembersInjector.injectWifiMgr(instance, wifiMgrProvider.get());
    return instance;
  }

  /**
   * Static entry point equal to the constructor; it only stores the providers and resolves nothing
   * until get() is called.
   */
  public static LocalSync_Factory create(Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider, Provider<Connection> connectionProvider,
      Provider<Discovery> discoveryProvider, Provider<SpcManager> spcManagerProvider,
      Provider<WifiManager> wifiMgrProvider) {
    return new LocalSync_Factory(sharedItemManagerProvider, spAppManagerProvider, connectionProvider, discoveryProvider, spcManagerProvider, wifiMgrProvider);
  }
}
