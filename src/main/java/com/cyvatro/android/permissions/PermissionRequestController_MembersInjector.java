/*
 * Sets the injected spAppManager field on an existing controller. The factory calls it right after
 * construction.
 */
package com.cyvatro.android.permissions;

import com.cyvatro.android.core.SpAppManager;

import dagger.MembersInjector;

public final class PermissionRequestController_MembersInjector {
  public static void injectSpAppManager(PermissionRequestController instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
