/*
 * Builds PackageManagerHelper for the Dagger graph. It creates the helper with its no-argument
 * constructor, then sets its Application, DefaultPref and PackageManager fields through
 * PackageManagerHelper_MembersInjector. The three providers are stored at construction and only
 * read when get runs.
 */
package com.cyvatro.android.apps;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.core.preferences.DefaultPref;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PackageManagerHelper_Factory implements Factory<PackageManagerHelper> {
  public final Provider<Application> contextProvider;

  public final Provider<DefaultPref> defaultPrefProvider;

  public final Provider<PackageManager> packageManagerProvider;

  public PackageManagerHelper_Factory(Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider, Provider<PackageManager> packageManagerProvider) {
    this.contextProvider = contextProvider;
    this.defaultPrefProvider = defaultPrefProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public PackageManagerHelper get() {
    // Nothing is cached here, so each call makes a separate helper.
    PackageManagerHelper instance = new PackageManagerHelper();
    // The context comes from an Application provider, so the helper holds the application-wide
    // context rather than an Activity.
    PackageManagerHelper_MembersInjector.injectContext(instance, contextProvider.get());
    PackageManagerHelper_MembersInjector.injectDefaultPref(instance, defaultPrefProvider.get());
    PackageManagerHelper_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    return instance;
  }

  /**
   * This only stores the providers. Nothing is resolved until get is called.
   */
  public static PackageManagerHelper_Factory create(Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider, Provider<PackageManager> packageManagerProvider) {
    return new PackageManagerHelper_Factory(contextProvider, defaultPrefProvider, packageManagerProvider);
  }
}
