/*
 * Dagger factory for AppsList: get() calls the no-argument constructor, then writes context and
 * packageManager through AppsList_MembersInjector, taking each value from its provider.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.PackageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppsList_Factory implements Factory<AppsList> {
  public final Provider<Application> contextProvider;
  public final Provider<PackageManager> packageManagerProvider;

  public AppsList_Factory(
      Provider<Application> contextProvider, Provider<PackageManager> packageManagerProvider) {
    this.contextProvider = contextProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public AppsList get() {
    // Each get() creates a new object and asks both providers again; the fields stay null between
    // construction and the two inject calls.
    AppsList instance = new AppsList();
    AppsList_MembersInjector.injectContext(instance, contextProvider.get());
    AppsList_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    return instance;
  }

  public static AppsList_Factory create(
      Provider<Application> contextProvider, Provider<PackageManager> packageManagerProvider) {
    return new AppsList_Factory(contextProvider, packageManagerProvider);
  }
}
