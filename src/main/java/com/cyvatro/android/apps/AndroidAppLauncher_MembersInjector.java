/*
 * Dagger members injector for AndroidAppLauncher that assigns its six public injected fields from
 * providers. injectMembers pulls one value from each provider and hands it to the matching static
 * setter. AndroidAppLauncher_Factory also calls those setters directly, so both paths fill the
 * fields the same way. Each setter is a plain field assignment, so a field stays null until its
 * setter has run.
 */
package com.cyvatro.android.apps;

import android.content.pm.PackageManager;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.fab.FloatingButton;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AndroidAppLauncher_MembersInjector implements MembersInjector<AndroidAppLauncher> {
  /**
   * Providers are kept rather than resolved values, so each injectMembers call asks them for a
   * value again.
   */
  private final Provider<AndroidAppUtils> androidAppUtilsProvider;

  private final Provider<FloatingButton> floatingButtonProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<PackageManagerHelper> packageManagerHelperProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SpItemManager> spItemManagerProvider;

  public AndroidAppLauncher_MembersInjector(Provider<AndroidAppUtils> androidAppUtilsProvider,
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
  public void injectMembers(AndroidAppLauncher instance) {
    // Every one of the six fields gets a value here, so a launcher passed through this method can
    // use any of its dependencies afterwards.
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectFloatingButton(instance, floatingButtonProvider.get());
    injectPackageManager(instance, packageManagerProvider.get());
    injectPackageManagerHelper(instance, packageManagerHelperProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }
  
  /**
   * Static so that the factory can set the field on an instance it has just built, without
   * creating an injector.
   */
  public static void injectAndroidAppUtils(AndroidAppLauncher instance,
      AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }
  
  public static void injectFloatingButton(AndroidAppLauncher instance,
      FloatingButton floatingButton) {
    instance.floatingButton = floatingButton;
  }
  
  public static void injectPackageManager(AndroidAppLauncher instance,
      PackageManager packageManager) {
    instance.packageManager = packageManager;
  }
  
  public static void injectPackageManagerHelper(AndroidAppLauncher instance,
      PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }
  
  /**
   * Assigns directly to the public field, replacing whatever it held before.
   */
  public static void injectSpAppManager(AndroidAppLauncher instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
  
  public static void injectSpItemManager(AndroidAppLauncher instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
