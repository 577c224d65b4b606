/*
 * Static helpers that set PermissionRequestActivity's two injected fields directly, one field per
 * method, so that they can be filled after the activity exists.
 */
package com.cyvatro.android.activity;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.permissions.PermissionRequestController;

import dagger.MembersInjector;

public final class PermissionRequestActivity_MembersInjector {
  public static void injectAndroidAppUtils(PermissionRequestActivity instance,
      AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }

  public static void injectPermissionRequestController(PermissionRequestActivity instance,
      PermissionRequestController permissionRequestController) {
    instance.permissionRequestController = permissionRequestController;
  }
}
