/*
 * Asks for overlay permission through the shared request controller, then runs the success or
 * failure callback.
 */
package com.cyvatro.android.permissions;

import android.app.Activity;
import android.content.Context;

import com.cyvatro.android.di.InjectorKt;

public class OverlayPermissionsCheck {

  public Context context;

  public OverlayPermissionsCheck(Context context) {
    this.context = context;
  }

  /**
   * Check and ask for overlay permissions
   *
   * @param callbackOk   task runnable when permissions granted
   * @param runnableFail task runnable when denied permissions
   */
  public void checkForPermissions(final Runnable callbackOk, final Runnable runnableFail) {
    // The request is made only for a non-Activity context that lacks the permission. For an
    // Activity context, callbackOk runs at once without any check.
    if (!(context instanceof Activity) && !PermissionUtils.isAllowedOverlayPermission(context)) {
      InjectorKt.getLegacyInjector().getPermissionRequestController()
          .askOverlayPermission(context, callbackOk, new Runnable() {
            @Override
            public void run() {
              // On denial the toast always shows, even when runnableFail is also given.
              PermissionUtils.showGenericPermissionDeniedToast(context);
              if (runnableFail != null) runnableFail.run();
            }
          });
    } else {
      if (callbackOk != null) {
        callbackOk.run();
      }
    }
  }
}
