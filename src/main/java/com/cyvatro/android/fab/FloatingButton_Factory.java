/*
 * Dagger factory that creates FloatingButton objects. get() calls the constructor with the
 * Application from contextProvider, then fills seven more dependencies by field injection through
 * FloatingButton_MembersInjector's static methods. Each get() call builds a fresh FloatingButton
 * and calls every provider once. Whether those providers return shared or new objects is up to the
 * providers themselves. create() is a static shortcut for the constructor.
 */
package com.cyvatro.android.fab;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.notifications.SpNotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FloatingButton_Factory implements Factory<FloatingButton> {
  /**
   * Only the Application goes through the constructor. The other seven providers feed field
   * injection after construction.
   */
  public final Provider<Application> contextProvider;

  public final Provider<AndroidAppUtils> androidAppUtilsProvider;

  public final Provider<PackageManager> packageManagerProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<PkgInfoManager> pkgInfoManagerProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpNotificationManager> spNotificationManagerProvider;

  public final Provider<TopAppTools> topAppToolsProvider;

  public FloatingButton_Factory(
      Provider<Application> contextProvider,
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpNotificationManager> spNotificationManagerProvider,
      Provider<TopAppTools> topAppToolsProvider) {
    this.contextProvider = contextProvider;
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.pkgInfoManagerProvider = pkgInfoManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spNotificationManagerProvider = spNotificationManagerProvider;
    this.topAppToolsProvider = topAppToolsProvider;
  }

  @Override
  public FloatingButton get() {
    // The constructor runs before any inject call, so the injected fields are still null while
    // FloatingButton's constructor executes and must not be used there.
    FloatingButton instance = new FloatingButton(contextProvider.get());
    // The injection order matches FloatingButton_MembersInjector.injectMembers, so buttons made
    // here end up in the same state as buttons injected through that class.
    FloatingButton_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    FloatingButton_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    FloatingButton_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    FloatingButton_MembersInjector.injectPkgInfoManager(instance, pkgInfoManagerProvider.get());
    FloatingButton_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    FloatingButton_MembersInjector.injectSpNotificationManager(instance, spNotificationManagerProvider.get());
    FloatingButton_MembersInjector.injectTopAppTools(instance, topAppToolsProvider.get());
    return instance;
  }

  /**
   * Static entry point that only stores the eight providers. No provider is called until get().
   */
  public static FloatingButton_Factory create(
      Provider<Application> contextProvider,
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<PkgInfoManager> pkgInfoManagerProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpNotificationManager> spNotificationManagerProvider,
      Provider<TopAppTools> topAppToolsProvider) {
    return new FloatingButton_Factory(contextProvider, androidAppUtilsProvider, packageManagerProvider, packageManagerHelperProvider, pkgInfoManagerProvider, spAppManagerProvider, spNotificationManagerProvider, topAppToolsProvider);
  }
}
