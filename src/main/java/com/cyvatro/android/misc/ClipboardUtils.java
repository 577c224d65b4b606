/*
 * Copies text to the clipboard and ties each full copy to permission checks, a change watcher and
 * a clipboard notification. copy first makes sure notifications and the sp_channel_default channel
 * are allowed, asking for them and retrying on grant. It then starts the ClipboardReceiver
 * watcher, writes the text and runs the success action. Last, it shows the notification through
 * the override service or the notification manager.
 */
package com.cyvatro.android.misc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompat;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompatFactory;
import com.cyvatro.android.permissions.PermissionUtils;

public class ClipboardUtils {

    /**
     * Both null and "" take the clearing path, and the final invisible character is what
     * ClipboardReceiver.isClipboardEmpty treats as empty.
     */
    public static void putTextToClipboard(String text) {
        ClipboardManagerCompat clipboardManager = ClipboardManagerCompatFactory.create(CyvaTroApp.getAppContext().getApplicationContext());

        // overwrite the clipboard 30 times with alternating invisible characters, then leave an invisible separator:
        if (TextUtils.isEmpty(text)) {
            final String clearedText = String.valueOf('\u2063');
            char[] clearCharsSequence = new char[30];

            for (int i = 0; i < 30; i++) {
                // Even indexes write one invisible character and odd indexes the other, so
                // consecutive writes always differ.
                if (i % 2 == 0) {
                    clearCharsSequence[i] = '\u2063';
                } else {
                    clearCharsSequence[i] = '\u200b';
                }

                clipboardManager.setText(String.valueOf(clearCharsSequence[i]));
            }

            text = clearedText;
        }
        clipboardManager.setText(text);
    }

    public static void copy(String text, Context act) {
        copy(text, act, () -> showCopiedToast(act));
    }

    /**
     * A retry after a granted permission calls the two-argument overload, so it runs with the
     * copied toast as its success action instead of the onSuccess passed in.
     */
    public static void copy(final String value, final Context context, Runnable onSuccess) {
        try {
            if (!PermissionUtils.isAllowedNotificationsPermission(context)) {
                InjectorKt.getLegacyInjector().getPermissionRequestController().askNotificationsPermission(context, new Runnable() {
                    @Override
                    public void run() {
                        copy(value, context);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        PermissionUtils.showGenericPermissionDeniedToast(context);
                    }
                });
            } else if (!PermissionUtils.isAllowedNotificationsChannelPermission(context, "sp_channel_default")) {
                InjectorKt.getLegacyInjector().getPermissionRequestController().askNotificationsChannelsPermission(
                    context, "sp_channel_default",
                    new Runnable() {
                        @Override
                        public void run() {
                            copy(value, context);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtils.showGenericPermissionDeniedToast(context);
                        }
                    });
            } else {
                // With notification override on, the service is shut down before the new copy and
                // restarted below with the copied text.
                if (SettingsPref.getInstance().isOverrideNotifications()) {
                    NotificationBlockersFixService.sendShutdown(new NotificationBlockersFixServiceStop(0));
                }

                // Starting the watcher removes the old listener before this write. The new
                // listener then sees the same text and does nothing.
                ClipboardReceiver.startPrimaryClipChangeWatching(value);

                ClipboardUtils.putTextToClipboard(value);

                onSuccess.run();

                if (SettingsPref.getInstance().isOverrideNotifications()) {
                    NotificationBlockersFixService.startService(context, new Intent()
                            .putExtra("action_tag", 0)
                            .putExtra("copiedText", value)
                    );

                } else {
                    SpLog.log("MiscMethods.copy()");
                    InjectorKt.getLegacyInjector().getSpNotificationManager().showClipboardNotification(value, context);
                }
            }
        } catch (Exception e) {
            SpLog.logException(e);
            // Any exception in the checks, clipboard writes or notification is logged and shown to
            // the user as an error toast.
            SpDialogs.showToast(context, context.getResources().getString(R.string.unexpected_error_try_again),
                    true, SpDialogs.ToastStyle.ERROR);
        }
    }

    /**
     * Puts string to clipboard and shows copied toast. Simple.
     *
     * @param str     string to copy to clipboard
     * @param context any valid context for toast
     */
    public static void copySimple(String str, Context context) {
        // Skips the permission checks, watching and notification entirely.
        ClipboardUtils.putTextToClipboard(str);
        ClipboardUtils.showCopiedToast(context);
    }

    public static void showCopiedToast(Context context) {
        SpDialogs.showToast(context, context.getString(R.string.copied), true, SpDialogs.ToastStyle.SUCCESS);
    }
}
