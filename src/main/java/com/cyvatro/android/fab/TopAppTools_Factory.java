/*
 * Dagger factory for TopAppTools, which has a no-argument constructor and receives its four
 * dependencies through field injection. Each get() call builds a new instance, then sets the
 * fields through TopAppTools_MembersInjector's static methods, in the same order as its
 * injectMembers.
 */
package com.cyvatro.android.fab;

import android.app.ActivityManager;
import android.app.Application;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopAppTools_Factory implements Factory<TopAppTools> {
  public final Provider<ActivityManager> activityManagerProvider;

  /**
   * This Application ends up in TopAppTools' field named context.
   */
  public final Provider<Application> contextProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<PkgInfoManager> pkgInfoManagerProvider;

  public TopAppTools_Factory(
      Provider<ActivityManager> activityManagerProvider,
      Provider<Application> contextProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
    this.contextProvider = contextProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
  }

  @Override
  public TopAppTools get() {
    // All four fields are still null while this constructor runs, so TopAppTools can only use them
    // after get() finishes injecting.
    TopAppTools instance = new TopAppTools();
    TopAppTools_MembersInjector.injectActivityManager(instance, activityManagerProvider.get());
    TopAppTools_MembersInjector.injectContext(instance, contextProvider.get());
    TopAppTools_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    TopAppTools_MembersInjector.injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
    return instance;
  }

  /**
   * Only wraps the providers. None is called until get().
   */
  public static TopAppTools_Factory create(
      Provider<ActivityManager> activityManagerProvider,
      Provider<Application> contextProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider) {
    return new TopAppTools_Factory(activityManagerProvider, contextProvider, packageManagerHelperProvider, pkgInfoManagerProvider);
  }
}
