/*
 * Dagger factory that builds a NagScreenManager from the Application taken from its provider; each
 * get call constructs a new instance.
 */
package com.cyvatro.android.misc;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NagScreenManager_Factory implements Factory<NagScreenManager> {
  public final Provider<Application> appProvider;

  public NagScreenManager_Factory(Provider<Application> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public NagScreenManager get() {
    return new NagScreenManager(appProvider.get());
  }

  /**
   * Static entry point that wraps the provider in a new factory.
   */
  public static NagScreenManager_Factory create(Provider<Application> appProvider) {
    return new NagScreenManager_Factory(appProvider);
  }
}
