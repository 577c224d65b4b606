/*
 * Dagger factory that supplies BrandConfiguration from BrandModule.getBrandConfiguration on each
 * get; the static method also works without a factory instance.
 */
package com.cyvatro.android.config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BrandModule_GetBrandConfigurationFactory implements Factory<BrandConfiguration> {
  public final BrandModule module;

  public BrandModule_GetBrandConfigurationFactory(BrandModule module) {
    this.module = module;
  }

  @Override
  public BrandConfiguration get() {
    return getBrandConfiguration(module);
  }

  public static BrandModule_GetBrandConfigurationFactory create(BrandModule module) {
    return new BrandModule_GetBrandConfigurationFactory(module);
  }

  public static BrandConfiguration getBrandConfiguration(BrandModule instance) {
    // A null from the module fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.getBrandConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
