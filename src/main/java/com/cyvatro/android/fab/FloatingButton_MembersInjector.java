/*
 * Sets the seven field-injected dependencies of FloatingButton, one static method per field, each
 * assigning its argument straight to the matching field. injectMembers pulls one value from every
 * stored provider and passes each to the matching static method. FloatingButton_Factory calls the
 * same static methods directly after constructing the button, so both paths fill the fields
 * identically. The Application passed to FloatingButton's constructor is not handled here.
 */
package com.cyvatro.android.fab;

import android.content.pm.PackageManager;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.notifications.SpNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FloatingButton_MembersInjector implements MembersInjector<FloatingButton> {
  @Override
  public void injectMembers(FloatingButton instance) {
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectPackageManager(instance, packageManagerProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpNotificationManager(instance, spNotificationManagerProvider.get());
    injectTopAppTools(instance, topAppToolsProvider.get());
  }

  /**
   * Direct assignment needs the field to be visible from this package, so FloatingButton's
   * injected fields cannot be private. A null argument is stored as is.
   */
  public static void injectAndroidAppUtils(FloatingButton instance, AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }

  public static void injectPackageManager(FloatingButton instance, PackageManager packageManager) {
    instance.packageManager = packageManager;
  }

  public static void injectPackageManagerHelper(FloatingButton instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }

  public static void injectPkgInfoManager(FloatingButton instance, PkgInfoManager pkgInfoManager) {
    instance.pkgInfoManager = pkgInfoManager;
  }

  public static void injectSpAppManager(FloatingButton instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpNotificationManager(FloatingButton instance,
      SpNotificationManager spNotificationManager) {
    instance.spNotificationManager = spNotificationManager;
  }

  public static void injectTopAppTools(FloatingButton instance, TopAppTools topAppTools) {
    instance.topAppTools = topAppTools;
  }

  /**
   * Providers are kept instead of their values, so every injectMembers call fetches from them
   * anew.
   */
  private final Provider<AndroidAppUtils> androidAppUtilsProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<PackageManagerHelper> packageManagerHelperProvider;

  private final Provider<PkgInfoManager> pkgInfoManagerProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpNotificationManager> spNotificationManagerProvider;

  private final Provider<TopAppTools> topAppToolsProvider;

  /**
   * Stores the providers without calling them. Nothing is read until injectMembers runs.
   */
  public FloatingButton_MembersInjector(
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpNotificationManager> spNotificationManagerProvider,
      Provider<TopAppTools> topAppToolsProvider) {
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spNotificationManagerProvider = spNotificationManagerProvider;
    this.topAppToolsProvider = topAppToolsProvider;
  }
}
