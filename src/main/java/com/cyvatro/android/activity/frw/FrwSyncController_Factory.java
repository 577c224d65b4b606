/*
 * Builds ready-to-use FrwSyncController objects for Dagger: the no-argument constructor runs
 * first, then eight collaborators are written into its fields. The field writes go through the
 * static setters of FrwSyncController_MembersInjector, so both classes fill the object the same
 * way. Every call to get() asks each provider again, so whether two controllers share a
 * collaborator depends on how that provider is scoped. Nothing here checks for null, and a null
 * from a provider is stored as it is.
 */
package com.cyvatro.android.activity.frw;

import android.app.Application;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider for each field of FrwSyncController that gets injected; the providers are
 * stored once and read again on every get().
 */
public final class FrwSyncController_Factory implements Factory<FrwSyncController> {
  public final Provider<Application> contextProvider;

  public final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  public final Provider<Connection> connectionProvider;

  public final Provider<FrwInvoker> frwInvokerProvider;

  public final Provider<SettingsPref> settingsPrefProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpcManager> spcManagerProvider;

  public final Provider<SyncManager> syncManagerProvider;

  public FrwSyncController_Factory(Provider<Application> contextProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<Connection> connectionProvider, Provider<FrwInvoker> frwInvokerProvider,
      Provider<SettingsPref> settingsPrefProvider, Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider, Provider<SyncManager> syncManagerProvider) {
    this.contextProvider = contextProvider;
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
    this.connectionProvider = connectionProvider;
    this.frwInvokerProvider = frwInvokerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spcManagerProvider = spcManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public FrwSyncController get() {
    // The object exists before any collaborator is assigned, so all eight fields are still unset
    // while FrwSyncController's own constructor runs.
    FrwSyncController instance = new FrwSyncController();
    // Each provider is read exactly once per get(), in the same order
    // FrwSyncController_MembersInjector.injectMembers uses, so both paths assign the fields in
    // that order.
    FrwSyncController_MembersInjector.injectContext(instance, contextProvider.get());
    FrwSyncController_MembersInjector.injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    FrwSyncController_MembersInjector.injectConnection(instance, connectionProvider.get());
    FrwSyncController_MembersInjector.injectFrwInvoker(instance, frwInvokerProvider.get());
    FrwSyncController_MembersInjector.injectSettingsPref(instance, settingsPrefProvider.get());
    FrwSyncController_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    FrwSyncController_MembersInjector.injectSpcManager(instance, spcManagerProvider.get());
    FrwSyncController_MembersInjector.injectSyncManager(instance, syncManagerProvider.get());
    return instance;
  }

  /**
   * Static entry point that does the same thing as the constructor, for generated component code
   * that wires the factory.
   */
  public static FrwSyncController_Factory create(Provider<Application> contextProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider,
      Provider<Connection> connectionProvider, Provider<FrwInvoker> frwInvokerProvider,
      Provider<SettingsPref> settingsPrefProvider, Provider<SpAppManager> spAppManagerProvider,
      Provider<SpcManager> spcManagerProvider, Provider<SyncManager> syncManagerProvider) {
    return new FrwSyncController_Factory(contextProvider, brandSyncDetailsProvider, connectionProvider, frwInvokerProvider, settingsPrefProvider, spAppManagerProvider, spcManagerProvider, syncManagerProvider);
  }
}
