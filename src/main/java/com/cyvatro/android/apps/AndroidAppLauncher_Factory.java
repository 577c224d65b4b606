/*
 * Dagger factory that builds AndroidAppLauncher instances from six providers. get creates a fresh
 * instance through the empty constructor and then fills every injected field by calling the static
 * setters of AndroidAppLauncher_MembersInjector, so the object is complete only when get returns.
 * create is a static shortcut to the constructor that takes the providers in the same order.
 */
package com.cyvatro.android.apps;

import android.content.pm.PackageManager;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.fab.FloatingButton;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AndroidAppLauncher_Factory implements Factory<AndroidAppLauncher> {
  /**
   * The providers themselves are held rather than their values, so each get call asks them again
   * for the current dependency.
   */
  public final Provider<AndroidAppUtils> androidAppUtilsProvider;

  public final Provider<FloatingButton> floatingButtonProvider;

  public final Provider<PackageManager> packageManagerProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public AndroidAppLauncher_Factory(Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<FloatingButton> floatingButtonProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider, Provider<SpItemManager> spItemManagerProvider) {
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.floatingButtonProvider = floatingButtonProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public AndroidAppLauncher get() {
    // This method does no caching of its own; each call yields a new launcher.
    AndroidAppLauncher instance = new AndroidAppLauncher();
    // Fields are set one at a time, and the order has no effect because each setter is an
    // independent field assignment.
    AndroidAppLauncher_MembersInjector.injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    AndroidAppLauncher_MembersInjector.injectFloatingButton(instance, floatingButtonProvider.get());
    AndroidAppLauncher_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    AndroidAppLauncher_MembersInjector.injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    AndroidAppLauncher_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    AndroidAppLauncher_MembersInjector.injectSpItemManager(instance, spItemManagerProvider.get());
    return instance;
  }

  /**
   * Passes the providers through unchanged, in the same positional order as the constructor.
   */
  public static AndroidAppLauncher_Factory create(
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<FloatingButton> floatingButtonProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider,
      Provider<SpAppManager> spAppManagerProvider, Provider<SpItemManager> spItemManagerProvider) {
    return new AndroidAppLauncher_Factory(androidAppUtilsProvider, floatingButtonProvider,
        packageManagerProvider, packageManagerHelperProvider, spAppManagerProvider, spItemManagerProvider);
  }
}
