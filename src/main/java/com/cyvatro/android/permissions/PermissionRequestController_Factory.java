/*
 * Dagger factory for PermissionRequestController. Each get() call builds a new instance and fills
 * its spAppManager from the provider, through the members injector.
 */
package com.cyvatro.android.permissions;

import com.cyvatro.android.core.SpAppManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionRequestController_Factory implements Factory<PermissionRequestController> {
  public final Provider<SpAppManager> spAppManagerProvider;

  public PermissionRequestController_Factory(Provider<SpAppManager> spAppManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public PermissionRequestController get() {
    PermissionRequestController instance = new PermissionRequestController();
    // spAppManager is set only after construction, so startActivityAndWait would fail on its
    // autolock calls if used before this line.
    PermissionRequestController_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    return instance;
  }

  public static PermissionRequestController_Factory create(
      Provider<SpAppManager> spAppManagerProvider) {
    return new PermissionRequestController_Factory(spAppManagerProvider);
  }
}
