/*
 * Sets the three dependency fields of an AndroidAppUtils that already exists. injectMembers takes
 * one value from each stored provider and passes it to the matching static setter.
 * AndroidAppUtils_Factory calls the same static setters directly, so both paths write the fields
 * the same way.
 */
package com.cyvatro.android.apps;

import android.content.pm.PackageManager;

import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AndroidAppUtils_MembersInjector implements MembersInjector<AndroidAppUtils> {
  public final Provider<PackageManager> packageManagerProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public AndroidAppUtils_MembersInjector(Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public void injectMembers(AndroidAppUtils instance) {
    injectPackageManager(instance, packageManagerProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  /**
   * This is a plain field assignment with no null check, so passing null leaves the field null.
   */
  public static void injectPackageManager(AndroidAppUtils instance,
      PackageManager packageManager) {
    instance.packageManager = packageManager;
  }

  public static void injectPackageManagerHelper(AndroidAppUtils instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }

  public static void injectSpAppManager(AndroidAppUtils instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
