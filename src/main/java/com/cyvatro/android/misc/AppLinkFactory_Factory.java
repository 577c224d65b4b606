/*
 * Dagger factory that builds a new AppLinkFactory on each get call, taking the Application from
 * the stored provider at that moment rather than when the factory is constructed.
 */
package com.cyvatro.android.misc;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLinkFactory_Factory implements Factory<AppLinkFactory> {
  public final Provider<Application> contextProvider;

  public AppLinkFactory_Factory(Provider<Application> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLinkFactory get() {
    return new AppLinkFactory(contextProvider.get());
  }

  public static AppLinkFactory_Factory create(Provider<Application> contextProvider) {
    return new AppLinkFactory_Factory(contextProvider);
  }
}
