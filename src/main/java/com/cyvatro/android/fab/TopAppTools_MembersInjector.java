/*
 * Fills the four injected fields of TopAppTools. Each static method writes one field directly, so
 * those fields need package visibility. TopAppTools_Factory calls these methods right after
 * construction, and injectMembers does the same for an existing instance using the stored
 * providers.
 */
package com.cyvatro.android.fab;

import android.app.ActivityManager;
import android.app.Application;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TopAppTools_MembersInjector implements MembersInjector<TopAppTools> {
  public static void injectActivityManager(TopAppTools instance, ActivityManager activityManager) {
    instance.activityManager = activityManager;
  }

  /**
   * The Application is stored in the field named context. It is the only dependency here whose
   * field name differs from its type.
   */
  public static void injectContext(TopAppTools instance, Application context) {
    instance.context = context;
  }

  public static void injectPackageManagerHelper(TopAppTools instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }

  public static void injectPkgInfoManager(TopAppTools instance, PkgInfoManager pkgInfoManager) {
    instance.pkgInfoManager = pkgInfoManager;
  }

  @Override
  public void injectMembers(TopAppTools instance) {
    injectActivityManager(instance, activityManagerProvider.get());
    injectContext(instance, contextProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
  }

  private final Provider<ActivityManager> activityManagerProvider;

  private final Provider<Application> contextProvider;

  private final Provider<PackageManagerHelper> packageManagerHelperProvider;

  private final Provider<PkgInfoManager> pkgInfoManagerProvider;

  /**
   * The providers are stored unread. Their get() runs only inside injectMembers.
   */
  public TopAppTools_MembersInjector(
      Provider<ActivityManager> activityManagerProvider,
      Provider<Application> contextProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
    this.contextProvider = contextProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
  }
}
