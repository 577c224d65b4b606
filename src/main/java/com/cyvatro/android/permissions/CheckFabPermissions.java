/*
 * Holds a caller's success callback until two permissions are granted, in fixed order: usage-stats
 * access first, then overlay. Each step asks the shared permission request controller only when
 * its own check fails. A usage-stats grant leads into the overlay check, not straight to success.
 * When no failure callback is given, a generic permission-denied toast is shown in its place.
 */
package com.cyvatro.android.permissions;

import android.content.Context;

import com.cyvatro.android.di.InjectorKt;

public class CheckFabPermissions {

  /**
   * Checks usage stat and overlay permissions, asking for them when missing
   *
   * @param context ActivityContext
   * @param ok      Runnable for permission granted
   * @param fail    Runnable for permission not granted
   */
  public void checkPermissions(Context context, Runnable ok, Runnable fail) {
    checkUsageStat(context, ok, fail);
  }

  public final void checkUsageStat(final Context activity, final Runnable callbackOk, final Runnable callbackFail) {
    if (!PermissionUtils.isAllowedPermissionForUsageStat(activity)) {
      InjectorKt.getLegacyInjector().getPermissionRequestController()
          .askUsageStatPermission(activity, new Runnable() {
            @Override
            public void run() {
              // A usage-stats grant does not end the chain, because overlay must still pass before
              // callbackOk runs.
              checkOverlay(activity, callbackOk, callbackFail);
            }
          }, callbackFail != null ? callbackFail : new Runnable() {
            @Override
            public void run() {
              PermissionUtils.showGenericPermissionDeniedToast(activity);
            }
          });
    } else {
      checkOverlay(activity, callbackOk, callbackFail);
    }
  }

  public final void checkOverlay(final Context activity, final Runnable callbackOk, final Runnable callbackFail) {
    if (!PermissionUtils.isAllowedOverlayPermission(activity)) {
      InjectorKt.getLegacyInjector().getPermissionRequestController()
          .askOverlayPermission(activity, new Runnable() {
            @Override
            public void run() {
              // callbackOk may be null, and then a grant ends the chain with no further action.
              if (callbackOk != null) {
                callbackOk.run();
              }
            }
          }, callbackFail != null ? callbackFail : new Runnable() {
            @Override
            public void run() {
              PermissionUtils.showGenericPermissionDeniedToast(activity);
            }
          });
    } else {
      if (callbackOk != null) {
        callbackOk.run();
      }
    }
  }
}
