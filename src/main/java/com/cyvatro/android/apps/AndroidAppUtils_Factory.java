/*
 * Builds AndroidAppUtils for the Dagger graph: the factory keeps one provider per dependency, and
 * each get call creates the object with its no-argument constructor, then fills its three fields
 * through the static setters of AndroidAppUtils_MembersInjector.
 */
package com.cyvatro.android.apps;

import android.content.pm.PackageManager;

import com.cyvatro.android.core.SpAppManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidAppUtils_Factory implements Factory<AndroidAppUtils> {
  public final Provider<PackageManager> packageManagerProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public AndroidAppUtils_Factory(Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public AndroidAppUtils get() {
    // The factory keeps no cache, so two get calls return two separate objects.
    AndroidAppUtils instance = new AndroidAppUtils();
    // The providers are read in a fixed order: package manager, helper, then SpAppManager. All
    // fields are set before the instance is returned, so this method never hands out a partly
    // filled object.
    AndroidAppUtils_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    AndroidAppUtils_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    AndroidAppUtils_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  /**
   * This only wraps the three providers. Nothing is resolved until get is called.
   */
  public static AndroidAppUtils_Factory create(Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    return new AndroidAppUtils_Factory(packageManagerProvider, packageManagerHelperProvider, spAppManagerProvider);
  }
}
