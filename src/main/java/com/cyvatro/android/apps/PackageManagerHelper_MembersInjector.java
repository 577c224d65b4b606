/*
 * Fills the context, DefaultPref and PackageManager fields of a PackageManagerHelper that already
 * exists. injectMembers reads each stored provider once and passes the value to the matching
 * static setter. PackageManagerHelper_Factory calls those same setters right after constructing a
 * helper.
 */
package com.cyvatro.android.apps;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.core.preferences.DefaultPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PackageManagerHelper_MembersInjector implements MembersInjector<PackageManagerHelper> {
  public final Provider<Application> contextProvider;

  public final Provider<DefaultPref> defaultPrefProvider;

  public final Provider<PackageManager> packageManagerProvider;

  public PackageManagerHelper_MembersInjector(Provider<Application> contextProvider,
      Provider<DefaultPref> defaultPrefProvider, Provider<PackageManager> packageManagerProvider) {
    this.contextProvider = contextProvider;
    this.defaultPrefProvider = defaultPrefProvider;
    this.packageManagerProvider = packageManagerProvider;
  }

  @Override
  public void injectMembers(PackageManagerHelper instance) {
    injectContext(instance, contextProvider.get());
    injectDefaultPref(instance, defaultPrefProvider.get());
    injectPackageManager(instance, packageManagerProvider.get());
  }

  /**
   * This is a direct assignment without a null check, so a null argument is stored as it is.
   */
  public static void injectContext(PackageManagerHelper instance, Application context) {
    instance.context = context;
  }

  public static void injectDefaultPref(PackageManagerHelper instance, DefaultPref defaultPref) {
    instance.defaultPref = defaultPref;
  }

  public static void injectPackageManager(PackageManagerHelper instance,
      PackageManager packageManager) {
    instance.packageManager = packageManager;
  }
}
