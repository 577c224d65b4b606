/*
 * Fills the four injected fields of an AutofillPkgInfo. injectMembers takes one value from each
 * provider on every call and assigns them in this order: app list, package info manager, package
 * manager, helper. Each static inject method sets a single field, so code that already holds a
 * value can assign it without a provider. Nothing is checked here: whatever a provider returns is
 * stored as it is, and a field stays unset until its method runs.
 */
package com.cyvatro.android.autofill;

import android.content.pm.PackageManager;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AutofillPkgInfo_MembersInjector implements MembersInjector<AutofillPkgInfo> {
  private final Provider<AppsList> appsListProvider;

  private final Provider<PkgInfoManager> pkgInfoManagerProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public AutofillPkgInfo_MembersInjector(Provider<AppsList> appsListProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider) {
    this.appsListProvider = appsListProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
  }

  /**
   * Every call asks each provider again, so a provider that builds new objects gives each receiver
   * instance its own values.
   */
  @Override
  public void injectMembers(AutofillPkgInfo instance) {
    injectAppsList(instance, appsListProvider.get());
    injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
    injectPackageManager(instance, packageManagerProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
  }

  public static void injectAppsList(AutofillPkgInfo instance, AppsList appsList) {
    instance.appsList = appsList;
  }

  public static void injectPkgInfoManager(AutofillPkgInfo instance, PkgInfoManager pkgInfoManager) {
    instance.pkgInfoManager = pkgInfoManager;
  }

  public static void injectPackageManager(AutofillPkgInfo instance, PackageManager packageManager) {
    instance.packageManager = packageManager;
  }

  public static void injectPackageManagerHelper(AutofillPkgInfo instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }
}
