/*
 * Static setters that write each injected dependency into PkgInfoManager's public fields;
 * PkgInfoManager_Factory calls all four after construction.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.apps.PackageManagerHelper;

import dagger.MembersInjector;

public final class PkgInfoManager_MembersInjector implements MembersInjector<PkgInfoManager> {

  /**
   * Empty body: injecting through this interface method leaves all four fields unset.
   */
  @Override
  public void injectMembers(PkgInfoManager instance) {}

  /**
   * Plain field assignment with no null check, so a null Application is stored as given.
   */
  public static void injectCtx(PkgInfoManager instance, Application ctx) {
    instance.ctx = ctx;
  }

  public static void injectAppsList(PkgInfoManager instance, AppsList appsList) {
    instance.appsList = appsList;
  }

  public static void injectPackageManager(PkgInfoManager instance, PackageManager packageManager) {
    instance.packageManager = packageManager;
  }

  public static void injectPackageManagerHelper(
      PkgInfoManager instance, PackageManagerHelper packageManagerHelper) {
    instance.packageManagerHelper = packageManagerHelper;
  }
}
