/*
 * Sets up the app's notification channels and posts a notification while copied private data sits
 * on the clipboard. showClipboardNotification posts it on the default channel and calls
 * startNotificationClearCheck. That method listens on the static autoClearDetectedRelay for 2000
 * ms. A Context emitted in that window opens a dialog naming the enabled notification listener
 * apps and offering to copy the value again. context and resources are set by injection after
 * construction, so initNotificationsPreferences needs them in place before it runs.
 */
package com.cyvatro.android.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.core.preferences.BadgePref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.ClipboardReceiver;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SpNotificationManager {

    /**
     * Shared by every caller. PublishRelay keeps no earlier value, so only emissions made while a
     * subscription from startNotificationClearCheck is live reach it.
     */
    public static final PublishRelay<Context> autoClearDetectedRelay = PublishRelay.create();

    @Inject
    public Application context;
    @Inject
    public Resources resources;

    /**
     * Built from the constructor argument, so unlike the injected fields it is ready as soon as
     * the object exists.
     */
    public NotificationManagerCompat notificationManagerCompat;

    @Inject
    public SpNotificationManager(Application context) {
        this.notificationManagerCompat = NotificationManagerCompat.from(context);
    }

    /**
     * Acts only on Android O and later, where channels exist. An already registered channel is
     * fetched and passed back to createNotificationChannel with the settings below. Any failure is
     * logged, and the channels after the failing step are not created.
     */
    public void initNotificationsPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);

                // silent channel
                NotificationChannel channel = mNotificationManager.getNotificationChannel("sp_channel_silent");
                if (channel == null) {
                    channel = new NotificationChannel("sp_channel_silent", resources.getString(R.string.open_float_window), NotificationManager.IMPORTANCE_MIN);
                }
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(channel);

                // default channel
                channel = mNotificationManager.getNotificationChannel("sp_channel_default");
                if (channel == null) {
                    channel = new NotificationChannel("sp_channel_default", resources.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                }
                // Badge display follows the stored BadgePref value, read each time this runs.
                channel.setShowBadge(BadgePref.getInstance().getShowBadgeCountNotifications());
                mNotificationManager.createNotificationChannel(channel);

                channel = mNotificationManager.getNotificationChannel("sp_channel_headups");
                if (channel == null) {
                    channel = new NotificationChannel("sp_channel_headups", resources.getString(R.string.enable_fab), NotificationManager.IMPORTANCE_HIGH);
                }
                channel.setShowBadge(BadgePref.getInstance().getShowBadgeCountNotifications());
                channel.enableVibration(true);
                mNotificationManager.createNotificationChannel(channel);
            } catch (Throwable e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Tapping and dismissing both broadcast the same intent to ClipboardReceiver with the copied
     * text and the send time. Request codes 1 and 2 keep the two PendingIntents apart, and
     * FLAG_CANCEL_CURRENT replaces earlier ones so they carry the latest extras. Notification id 1
     * makes each call replace the previous clipboard notification.
     */
    public void showClipboardNotification(final String value, final Context context) {
        Intent intent = new Intent(context, ClipboardReceiver.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("copiedText", value);
        intent.putExtra("pending_intent_send_timestamp", System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sp_channel_default");
        builder.setContentTitle(context.getResources().getString(R.string.clipboard_contains_private_data));
        builder.setContentText(context.getResources().getString(R.string.click_notification_to_clear_clipboard));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.click_notification_to_clear_clipboard)));
        builder.setContentIntent(PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        // Armed before notify. If auto-clearing is reported, the Protect button copies the value
        // back with ClipboardUtils.copy.
        startNotificationClearCheck(new Runnable() {
            @Override
            public void run() {
                ClipboardUtils.copy(value, context);
            }
        });
        notificationManagerCompat.notify(1, builder.build());
    }

    /**
     * Subscribes to autoClearDetectedRelay and disposes the subscription 2000 ms later on the main
     * thread, so only a detection reported in that window shows the dialog. Each call adds its own
     * subscription.
     */
    public static void startNotificationClearCheck(final Runnable repeat) {
        final Disposable unsubscribe = autoClearDetectedRelay
                .subscribe(new Consumer<Context>() {

                    @Override
                    public void accept(Context context) throws Exception {
                        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);

                        // With no listener apps enabled, a generic error alert is shown and no
                        // list is built.
                        if (packageNames.isEmpty()) {
                            SpDialogs.showAlert(2, null, context.getString(R.string.error_occured), context);
                            return;
                        }

                        String clearingAndroidApps = "";
                        PackageManager pm = context.getApplicationContext().getPackageManager();
                        // Builds a comma-separated list of app labels. A package whose info cannot
                        // be loaded is logged and left out.
                        for (String p : packageNames) {
                            try {
                                String appName = pm.getApplicationInfo(p, PackageManager.GET_META_DATA).loadLabel(pm).toString();
                                clearingAndroidApps += MiscMethods.trimString(appName) + ", ";
                            } catch (Exception e) {
                                SpLog.logException(e);
                            }
                        }
                        // Strips the trailing ", ", so "A, B, " becomes "A, B". If every lookup
                        // failed, the string stays empty.
                        if (clearingAndroidApps.length() > 1) {
                            clearingAndroidApps = clearingAndroidApps.substring(0, clearingAndroidApps.length() - 2);
                        }

                        String text = context.getString(R.string.protect_notifications_text, clearingAndroidApps, context.getString(R.string.app_name));
                        SpannableString ss = new SpannableString(text);
                        //body messages standardize
                        ss.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()), false), 0, text.length(), 33);
                        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Size and regular font cover
                        // the whole text, then the medium font is laid over the app list. With an
                        // empty list, indexOf("") is 0 and that span is empty.
                        ss.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Regular.ttf"), 0, text.length(), 33);
                        //highlighting
                        ss.setSpan(new AssetsFontSpan(context, "fonts/Roboto-Medium.ttf"), (text.indexOf(clearingAndroidApps)), (text.indexOf(clearingAndroidApps) + clearingAndroidApps.length()), 33);

                        SPDialog spd = new SPDialog(context);
                        spd.setStyle(3);
                        spd.setUseMaxWidth(true);
                        spd.setMessage(ss);
                        spd.setPositiveButton(context.getResources().getString(R.string.protect),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Stores the user's choice to override notifications
                                        // before copying the value again through repeat.
                                        SettingsPref.getInstance().setOverrideNotifications(true);
                                        repeat.run();
                                    }
                                });
                        spd.setNeutralButton(context.getResources().getString(R.string.cancel), null);
                        spd.show();
                    }
                });

        //don't wait longer if not detected
        MiscMethods.MAIN_THREAD.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Ends this call's subscription, so a detection emitted after 2000 ms no longer
                // opens a dialog from it.
                unsubscribe.dispose();
            }
        }, 2000);
    }

}
