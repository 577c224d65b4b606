/*
 * Runs a foreground service that hosts a WSServer and shows the floating button's visibility in an
 * ongoing notification. onCreate injects its dependencies and sends the button's visibility stream
 * to updateNotification. It also listens on the static stopServiceRelay, registers a receiver for
 * the UPDATESERVICESTATE action and starts the server. Tapping the notification broadcasts that
 * action with the opposite visibility, which the receiver applies to the button. onDestroy tears
 * all of this down and, unless the stop came through the relay, sets an alarm broadcast to
 * FFReceiver to bring the service back.
 */
package com.cyvatro.android.extensions.ff;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.BroadcastTools;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import kotlin.Unit;

public class FFServerService extends Service {

    /**
     * The notification's PendingIntent and the receiver's IntentFilter share this action. It is
     * built from the package name when the class loads, so the app context must already exist by
     * then.
     */
    public static final String UPDATESERVICESTATE = CyvaTroApp.getAppContext().getPackageName() + ".FFServiceManager.updateState";

    /**
     * Set in onCreate and cleared as the last step of onDestroy; FFServiceManager reads it to
     * avoid starting a second instance and to decide whether to recheck permissions.
     */
    public static boolean isRunning = false;

    /**
     * A missing extra reads as false, so a bare UPDATESERVICESTATE broadcast hides the button.
     */
    public static boolean isShowFab(Intent intent) {
        return intent.getBooleanExtra("FFServiceManager.showFab", false);
    }

    public static Intent createSetFabVisibleIntent(boolean visible) {
        Intent intent = new Intent(UPDATESERVICESTATE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FFServiceManager.showFab", visible);
        return intent;
    }

    /**
     * Static stop signal emitted by FFServiceManager.stopFFServerService; only a created instance
     * subscribes, so an emission with no service created reaches nobody.
     */
    public static final PublishRelay<Unit> stopServiceRelay = PublishRelay.create();

    public Disposable subscriptions;

    /**
     * Stays true unless the stop relay fires; onDestroy uses it to tell a requested stop from any
     * other destruction and restarts only in the latter case.
     */
    public boolean keepAlive = true;

    public WSServer server;

    @Inject public FloatingButton floatingButton;
    @Inject public AlarmManager alarmManager;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Receives the toggle broadcast sent from the notification and applies the requested
     * visibility to the floating button.
     */
    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SpLog.log("FFServerService.broadcastReceiver.onReceive " + System.currentTimeMillis());
            final boolean showFab = isShowFab(intent);
            floatingButton.setFloatingButtonVisible(showFab);
        }
    };

    public Notification notification;
    public NotificationManagerCompat notificationManager;

    @Override
    public void onCreate() {
        // Injection must come first because floatingButton and alarmManager are null until then
        // and both are used below.
        InjectorKt.getAppInjector(this).inject(this);
        isRunning = true;
        keepAlive = true;

        // Both subscriptions share one composite so onDestroy can release them with a single
        // dispose.
        subscriptions = new CompositeDisposable(
                floatingButton.getFabVisibleObservable().subscribe(this::updateNotification),
                stopServiceRelay.subscribe(unit -> {
                    // Cleared before stopSelf so the onDestroy that follows does not schedule a
                    // restart.
                    keepAlive = false;
                    stopSelf();
                })
        );

        BroadcastTools.registerGlobalBroadcastIntent(this, broadcastReceiver, new IntentFilter(UPDATESERVICESTATE));

        server = new WSServer();
        // The server gets its own injection pass before startServer is handed this service.
        InjectorKt.getAppInjector(this).inject(server);
        server.startServer(this);
    }

    /**
     * Rebuilds the notification for the given visibility and re-posts it through startForeground
     * under the same id 9876, so each change replaces the previous one. Example: visible true
     * gives the hide text and a PendingIntent whose intent carries showFab false, so a tap hides
     * the button.
     */
    public final void updateNotification(boolean visible) {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
        }

        final String message = getString(visible ? R.string.notify_hide_fab : R.string.notify_show_fab);
        // FLAG_UPDATE_CURRENT with the fixed request code 99 keeps a single PendingIntent and
        // overwrites its extras, so the toggle direction always follows the latest call.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 99, createSetFabVisibleIntent(!visible), PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "sp_channel_silent");
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_autofill)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        notification = notificationBuilder.build();

        // Each call also keeps the service in the foreground state with the new notification.
        startForeground(9876, notification);
    }

    @Override
    public void onDestroy() {
        // Errors in this block are only logged, so notification removal, button teardown and the
        // restart alarm below still run.
        try {
            if (server != null) {
                server.stopServer();
            }
            server = null;
            subscriptions.dispose();
            BroadcastTools.unregisterGlobalBroadcastIntent(this, broadcastReceiver);
        } catch (Exception e) {
            SpLog.logException(e);
        }
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(this);
        }
        // notification is non-null only after updateNotification ran, so foreground state is
        // removed only when it was entered.
        if (notification != null) {
            notificationManager.cancel(9876);
            stopForeground(true);
            notification = null;
        }
        floatingButton.destroy();
        floatingButton = null;
        // Example: a stop through stopServiceRelay leaves keepAlive false and no alarm is set. Any
        // other destroy schedules a one-shot broadcast to FFReceiver 150 ms later, using an exact
        // RTC wakeup alarm that is allowed while idle.
        if (keepAlive) {
            final PendingIntent restartIntent = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, FFReceiver.class), PendingIntent.FLAG_ONE_SHOT);
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager,
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 150, restartIntent);
        }
        isRunning = false;
    }
}
