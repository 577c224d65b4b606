/*
 * Supplies a WifiManager from AndroidModule; create() builds the factory around one module, and
 * get() calls the static getWifiManager each time, passing on that module's result.
 */
package com.cyvatro.android.di;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_GetWifiManagerFactory implements Factory<WifiManager> {
  public final AndroidModule module;

  public AndroidModule_GetWifiManagerFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public WifiManager get() {
    return getWifiManager(module);
  }

  public static AndroidModule_GetWifiManagerFactory create(AndroidModule module) {
    return new AndroidModule_GetWifiManagerFactory(module);
  }

  public static WifiManager getWifiManager(AndroidModule instance) {
    // If the module yields null, this throws a NullPointerException with the message rather than
    // returning null.
    return Preconditions.checkNotNull(instance.getWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
