/*
 * Builds SyncManager objects for the injection graph by calling the no-argument constructor and
 * then filling seven fields through SyncManager_MembersInjector. Every get() creates a new
 * SyncManager and calls get() once on each of the seven providers, in the order the fields are
 * listed. The providers are only stored at construction and are resolved lazily, so a failure
 * inside any provider surfaces from get() and not from create().
 */
package com.cyvatro.android.sync;

import android.content.res.Resources;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncManager_Factory implements Factory<SyncManager> {
  public final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  public final Provider<Connection> connectionProvider;

  public final Provider<Resources> resourcesProvider;

  public final Provider<LocalSync> localSyncProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public SyncManager_Factory(Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<Connection> connectionProvider, Provider<Resources> resourcesProvider,
      Provider<LocalSync> localSyncProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
    this.connectionProvider = connectionProvider;
    this.resourcesProvider = resourcesProvider;
    this.localSyncProvider = localSyncProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public SyncManager get() {
    // The constructor runs before any of the seven fields is assigned, so SyncManager's
    // constructor cannot use these dependencies yet.
    SyncManager instance = new SyncManager();
    SyncManager_MembersInjector.injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    SyncManager_MembersInjector.injectConnection(instance, connectionProvider.get());
    SyncManager_MembersInjector.injectResources(instance, resourcesProvider.get());
    // localSyncProvider is asked again on every get(), so whether several SyncManagers share one
    // LocalSync depends on how that provider is scoped.
    SyncManager_MembersInjector.injectLocalSync(instance, localSyncProvider.get());
    SyncManager_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    SyncManager_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    SyncManager_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * Static entry point equal to the constructor; it only stores the seven providers and resolves
   * none of them.
   */
  public static SyncManager_Factory create(Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<Connection> connectionProvider, Provider<Resources> resourcesProvider,
      Provider<LocalSync> localSyncProvider, Provider<SettingsPref> settingsPrefProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    return new SyncManager_Factory(brandSyncDetailsProvider, connectionProvider, resourcesProvider, localSyncProvider, settingsPrefProvider, sharedItemManagerProvider, spAppManagerProvider);
  }
}
