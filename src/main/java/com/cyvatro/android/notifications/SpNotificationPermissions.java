/*
 * Runs a two-step notification permission check: first the app-wide permission, then the
 * permission for one channel. At each step that is not yet granted, it asks the
 * PermissionRequestController from the legacy injector. runnableOk runs only after both steps
 * pass. A denial at either step shows the generic denied toast and then runs runnableFailed.
 */
package com.cyvatro.android.notifications;

import android.content.Context;

import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.permissions.PermissionUtils;

/**
 * Checks and requests the notification permission and the permission for a notification channel.
 */
public class SpNotificationPermissions {

    /**
     * Checks without asking; true only when both permissions are already granted.
     */
    public static boolean isNotificationPermissionsGranted(Context context, String channel) {
        return PermissionUtils.isAllowedNotificationsPermission(context) && PermissionUtils.isAllowedNotificationsChannelPermission(context, channel);
    }

    /**
     * Once the app-wide permission is granted, whether already or after the request, control
     * passes to checkNotificationChannelPermissions, so the channel is never asked about first.
     */
    public static void checkNotificationPermissions(final Context context, final String channel, final Runnable runnableOk, final Runnable runnableFailed) {
        if (!PermissionUtils.isAllowedNotificationsPermission(context)) {
            InjectorKt.getLegacyInjector().getPermissionRequestController().askNotificationsPermission(context, new Runnable() {
                @Override
                public void run() {
                    checkNotificationChannelPermissions(context, channel, runnableOk, runnableFailed);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.showGenericPermissionDeniedToast(context);
                    runnableFailed.run();
                }
            });
        } else {
            checkNotificationChannelPermissions(context, channel, runnableOk, runnableFailed);
        }
    }

    /**
     * Called directly, it checks and asks only for the channel permission, not the app-wide one.
     */
    public static void checkNotificationChannelPermissions(final Context context, final String channel, final Runnable runnableOk, final Runnable runnableFailed) {
        if (!PermissionUtils.isAllowedNotificationsChannelPermission(context, channel)) {
            InjectorKt.getLegacyInjector().getPermissionRequestController().askNotificationsChannelsPermission(context, channel, new Runnable() {
                @Override
                public void run() {
                    runnableOk.run();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.showGenericPermissionDeniedToast(context);
                    runnableFailed.run();
                }
            });
        } else {
            runnableOk.run();
        }
    }


}
