/*
 * Dagger factory that passes an EsetFrwInvoker from implProvider through
 * BrandModule.provideFrwInvoker to produce the FrwInvoker binding.
 */
package com.cyvatro.android.config;

import com.cyvatro.android.activity.frw.EsetFrwInvoker;
import com.cyvatro.android.activity.frw.FrwInvoker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BrandModule_ProvideFrwInvokerFactory implements Factory<FrwInvoker> {
  public final BrandModule module;

  public final Provider<EsetFrwInvoker> implProvider;

  public BrandModule_ProvideFrwInvokerFactory(BrandModule module,
      Provider<EsetFrwInvoker> implProvider) {
    this.module = module;
    this.implProvider = implProvider;
  }

  @Override
  public FrwInvoker get() {
    // The implementation is fetched on every get, so sharing depends on implProvider's scoping.
    return provideFrwInvoker(module, implProvider.get());
  }

  public static BrandModule_ProvideFrwInvokerFactory create(BrandModule module,
      Provider<EsetFrwInvoker> implProvider) {
    return new BrandModule_ProvideFrwInvokerFactory(module, implProvider);
  }

  public static FrwInvoker provideFrwInvoker(BrandModule instance, EsetFrwInvoker impl) {
    // A null result throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(instance.provideFrwInvoker(impl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
