/*
 * Dagger factory that passes an EsetSyncDetails from implProvider through
 * BrandModule.provideBrandSyncDetails to produce the BrandSyncDetails binding.
 */
package com.cyvatro.android.config;

import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.EsetSyncDetails;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BrandModule_ProvideBrandSyncDetailsFactory implements Factory<BrandSyncDetails> {
  public final BrandModule module;

  public final Provider<EsetSyncDetails> implProvider;

  public BrandModule_ProvideBrandSyncDetailsFactory(BrandModule module,
      Provider<EsetSyncDetails> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public BrandSyncDetails get() {
    // The implementation is fetched on every get, so whether it is shared depends on how
    // implProvider is scoped.
    return provideBrandSyncDetails(module, implProvider.get());
  }

  public static BrandModule_ProvideBrandSyncDetailsFactory create(BrandModule module,
      Provider<EsetSyncDetails> implProvider) {
    return new BrandModule_ProvideBrandSyncDetailsFactory(module, implProvider);
  }

  public static BrandSyncDetails provideBrandSyncDetails(BrandModule instance,
      EsetSyncDetails impl) {
    // A null result throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(instance.provideBrandSyncDetails(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
