/*
 * Resolves PackageManager requests against AndroidModule: create() wraps the module once, and
 * every get() delegates to the static getPackageManager, so the caller gets whatever the module
 * returns at that moment.
 */
package com.cyvatro.android.di;

import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetPackageManagerFactory implements Factory<PackageManager> {
  public final AndroidModule module;

  public AndroidModule_GetPackageManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public PackageManager get() {
    return getPackageManager(module);
  }

  public static AndroidModule_GetPackageManagerFactory create(AndroidModule module) {
    return new AndroidModule_GetPackageManagerFactory(module);
  }

  public static PackageManager getPackageManager(AndroidModule instance) {
    // A null from the module fails here with a NullPointerException instead of being passed on.
    return Preconditions.checkNotNull(instance.getPackageManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
