/*
 * Builds the invoker subclass for Dagger. get creates an instance, fills the fields it inherits
 * from FrwInvoker through FrwInvoker_MembersInjector, then fills its own brandSyncDetails through
 * EsetFrwInvoker_MembersInjector. The configuration and sync details are resolved on each get,
 * while the two controllers are handed over as providers.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.sync.BrandSyncDetails;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EsetFrwInvoker_Factory implements Factory<EsetFrwInvoker> {
  public final Provider<BrandConfiguration> configProvider;

  public final Provider<FrwConnectController> frwConnectControllerProvider;

  public final Provider<FrwSyncController> frwSyncControllerProvider;

  public final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  public EsetFrwInvoker_Factory(
      Provider<BrandConfiguration> configProvider,
      Provider<FrwConnectController> frwConnectControllerProvider,
      Provider<FrwSyncController> frwSyncControllerProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider) {
    this.configProvider = configProvider;
    this.frwConnectControllerProvider = frwConnectControllerProvider;
    this.frwSyncControllerProvider = frwSyncControllerProvider;
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
  }

  @Override
  public EsetFrwInvoker get() {
    EsetFrwInvoker instance = new EsetFrwInvoker();
    FrwInvoker_MembersInjector.injectConfig(instance, configProvider.get());
    // The providers themselves are stored, not their values, so no controller is obtained while
    // building the invoker; the invoker decides when to call get.
    FrwInvoker_MembersInjector.injectFrwConnectController(instance, frwConnectControllerProvider);
    FrwInvoker_MembersInjector.injectFrwSyncController(instance, frwSyncControllerProvider);
    EsetFrwInvoker_MembersInjector.injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    return instance;
  }

  public static EsetFrwInvoker_Factory create(Provider<BrandConfiguration> configProvider,
      Provider<FrwConnectController> frwConnectControllerProvider,
      Provider<FrwSyncController> frwSyncControllerProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider) {
    // create only wraps the four providers; no dependency is resolved until get is called.
    return new EsetFrwInvoker_Factory(configProvider, frwConnectControllerProvider, frwSyncControllerProvider, brandSyncDetailsProvider);
  }
}
