package com.cyvatro.android.permissions;

import android.content.Context;

import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.biometric.BiometricPromptCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs ok at once when every permission from BiometricPromptCompat is already held. Otherwise it
 * logs the missing ones and hands the request to the shared controller.
 */
public class BiometricPermissions {

  /**
   * Checks if use biometric api on this phone. Then simple run else ask for permissions for
   * biometric
   *
   * @param context for recieve permissions
   * @param ok      on permissions grant
   * @param fail    on not granted
   */
  public static void checkAndPerformResult(final Context context, Runnable ok, final Runnable fail) {
    List<String> targetPermissionKes = BiometricPromptCompat.getUsedPermissions();
    List<String> targetPermissionKesToRequest = new ArrayList<>();
    for (String p : targetPermissionKes) {
      if (!PermissionUtils.hasSelfPermissions(context, p)) {
        targetPermissionKesToRequest.add(p);
      }
    }
    // An empty list means nothing is missing, so no permission screen is opened.
    if (!targetPermissionKesToRequest.isEmpty()) {
      SpLog.logException(new RuntimeException("BiometricPermissions not granted: " + targetPermissionKesToRequest));
      // The full permission list is passed, not only the missing entries, and the controller's
      // grant check tests that whole list.
      InjectorKt.getLegacyInjector().getPermissionRequestController()
          .askPermission(context, null, targetPermissionKes, ok, fail);
    } else {
      ok.run();
    }
  }
}
