/*
 * Watches copied text on the clipboard and clears it from a notification action.
 * startPrimaryClipChangeWatching fires dismissTextWatcher to end any earlier watcher, then
 * registers a listener. That listener dismisses the notification when the clipboard empties or
 * changes, and shows a warning toast on a change. Each watcher unregisters itself on the next
 * dismissTextWatcher event.
 */
package com.cyvatro.android.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompat;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompatFactory;
import com.cyvatro.android.misc.clipboardcompat.OnPrimaryClipChangedListener;
import com.cyvatro.android.notifications.SpNotificationManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import kotlin.Unit;

public class ClipboardReceiver extends BroadcastReceiver {
    /**
     * Shared signal that ends the current watcher; firing it with no subscriber does nothing.
     */
    public static final PublishRelay<Unit> dismissTextWatcher = PublishRelay.create();
    /**
     * Starts already disposed, so the field is valid before the first watcher; it is reassigned
     * for each new watcher.
     */
    public static Disposable dismissObserverDisposable = Disposables.disposed();

    /**
     * Returns true for null or empty text, and for text that is exactly one of the two invisible
     * characters written by putTextToClipboard.
     */
    public static boolean isClipboardEmpty(String copiedText){
        if (TextUtils.isEmpty(copiedText)) {
            return true;
        }
        // Invisible characters written when clearing the clipboard count as empty
        return copiedText.equals(String.valueOf('\u2063')) ||
                copiedText.equals(String.valueOf('\u200b'));
    }

    public static void startPrimaryClipChangeWatching(String copiedText) {
        // Dispose previous subscription relays
        dismissTextWatcher.accept(Unit.INSTANCE);

        // The relay fires before this check, so copying empty text still ends the previous watcher
        // without starting a new one.
        if (ClipboardReceiver.isClipboardEmpty(copiedText)) {
            return;
        }

        final Context context = CyvaTroApp.getAppContext();
        final ClipboardManagerCompat clipboardManager = ClipboardManagerCompatFactory.create(context);

        // Listen for text changes inside clipboard
        final OnPrimaryClipChangedListener primaryClipChangedListener = new OnPrimaryClipChangedListener() {
            private void dismissNotification() {
                dismissTextWatcher.accept(Unit.INSTANCE);
                if (SettingsPref.getInstance().isOverrideNotifications()) {
                    NotificationBlockersFixService.sendShutdown(new NotificationBlockersFixServiceStop(0));
                } else {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.cancel(1);
                }
            }

            @Override
            public void onPrimaryClipChanged() {
                String changedCopiedText = MiscMethods.getTextFromClipboard();
                // An empty clipboard dismisses quietly. Only different non-empty text triggers the
                // warning toast.
                if (ClipboardReceiver.isClipboardEmpty(changedCopiedText)) {
                    dismissNotification();
                    return;
                }
                // Copying the same text again, for example abc over abc, keeps the watcher and the
                // notification.
                if (!copiedText.equals(changedCopiedText)) {
                    dismissNotification();
                    SpDialogs.showToast(context,
                                    context.getResources().getString(R.string.clipboard_text_changed_check_it),
                                    true,
                                    SpDialogs.ToastStyle.ERROR);
                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(primaryClipChangedListener);

        // Remove this listener on the next dismiss
        dismissObserverDisposable = dismissTextWatcher.subscribe(unit -> {
            clipboardManager.removePrimaryClipChangedListener(primaryClipChangedListener);
            dismissObserverDisposable.dispose();
        });
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        SpLog.log("ClipboardReceiver: " + context.getClass().getSimpleName() + " " + MiscMethods.intentToString(intent));

        // A nonzero pending_intent_send_timestamp received within 1000 ms is only reported through
        // autoClearDetectedRelay. For example, sent at t and delivered at t+400 gives 400 ≤ 1000.
        // A missing or older stamp clears instead.
        if (intent.getLongExtra("pending_intent_send_timestamp", 0L) != 0L &&
                System.currentTimeMillis() - intent.getLongExtra("pending_intent_send_timestamp", 0L) <= 1000L) {
            SpNotificationManager.autoClearDetectedRelay.accept(context);
        } else {
            try {
                // Ending the watcher first removes its listener, so the clipboard writes below do
                // not trigger it.
                dismissTextWatcher.accept(Unit.INSTANCE);

                if (SettingsPref.getInstance().isOverrideNotifications()) {
                    NotificationBlockersFixService.sendShutdown(new NotificationBlockersFixServiceStop(0));
                } else {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.cancel(1);
                }

                // Clear clipboard
                ClipboardUtils.putTextToClipboard("");
                SpDialogs.showToast(context,
                                context.getResources().getString(R.string.clipboard_cleared),
                                true,
                                SpDialogs.ToastStyle.INFO);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }
}
