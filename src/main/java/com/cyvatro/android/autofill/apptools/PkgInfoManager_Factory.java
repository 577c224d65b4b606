/*
 * Dagger factory for PkgInfoManager: create() stores four providers, and each get() builds a fresh
 * instance with newInstance() and then fills ctx, appsList, packageManager and
 * packageManagerHelper through PkgInfoManager_MembersInjector.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.PackageManager;

import com.cyvatro.android.apps.PackageManagerHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PkgInfoManager_Factory implements Factory<PkgInfoManager> {
  public final Provider<Application> ctxProvider;

  public final Provider<AppsList> appsListProvider;

  public final Provider<PackageManager> packageManagerProvider;

  public final Provider<PackageManagerHelper> packageManagerHelperProvider;

  public PkgInfoManager_Factory(
      Provider<Application> ctxProvider,
      Provider<AppsList> appsListProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider) {
    this.ctxProvider = ctxProvider;
    this.appsListProvider = appsListProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.packageManagerHelperProvider = packageManagerHelperProvider;
  }

  @Override
  public PkgInfoManager get() {
    // The constructor sets nothing, so the instance lacks its dependencies until all four inject
    // calls below finish; a provider that throws ends get() without a result.
    PkgInfoManager instance = newInstance();
    PkgInfoManager_MembersInjector.injectCtx(instance, ctxProvider.get());
    PkgInfoManager_MembersInjector.injectAppsList(instance, appsListProvider.get());
    PkgInfoManager_MembersInjector.injectPackageManager(instance, packageManagerProvider.get());
    PkgInfoManager_MembersInjector.injectPackageManagerHelper(
        instance, packageManagerHelperProvider.get());
    return instance;
  }

  /**
   * Static entry point that only wraps the providers and resolves none of them, so no dependency
   * is built until get() runs.
   */
  public static PkgInfoManager_Factory create(
      Provider<Application> ctxProvider,
      Provider<AppsList> appsListProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<PackageManagerHelper> packageManagerHelperProvider) {
    return new PkgInfoManager_Factory(
        ctxProvider, appsListProvider, packageManagerProvider, packageManagerHelperProvider);
  }

  /**
   * Plain construction with no injection, used by get(); a direct caller must set the four fields
   * itself.
   */
  public static PkgInfoManager newInstance() {
    return new PkgInfoManager();
  }
}
