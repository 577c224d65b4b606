/*
 * Foreground service that keeps one of two notifications posted, chosen by the "action_tag" int
 * extra. Tag 0 posts an ongoing notice whose tap broadcasts the copied text to ClipboardReceiver.
 * Tag 1 posts a notice showing a logging directory path. A null intent or any other tag stops the
 * service at once. The static serviceState records, per tag, whether an instance is running. The
 * static shutdownRelay lets startService tell a running instance to stop, then wait on a
 * background task up to 15 seconds for it to clear before starting a new one.
 */
package com.cyvatro.android.misc;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.tracker.CrashReportHandler;
import com.cyvatro.android.notifications.SpNotificationPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class NotificationBlockersFixService extends Service {

  /**
   * Static so that startService, which has no instance, can reach running services through it.
   */
  public static PublishRelay<NotificationBlockersFixServiceStop> shutdownRelay = PublishRelay.create();
  /**
   * Stays -1 until onStartCommand picks 0 or 1; it is also the key this instance clears in
   * serviceState on destroy.
   */
  public int getActionTag = -1;
  public static SparseArray<Boolean> serviceState = new SparseArray<>();
  public Disposable onCreateSubscriptions;

  /**
   * A stop request ends this instance when its tag matches, or for every instance when it is
   * forced, as with the (-1, true) request sent on a permission denial.
   */
  public final Consumer<NotificationBlockersFixServiceStop> shutdown = new Consumer<NotificationBlockersFixServiceStop>() {
    @Override
    public void accept(NotificationBlockersFixServiceStop stop) {
      if (stop.getActionTag() == getActionTag) {
        stopSelf();
      }
      if (stop.getForced()) stopSelf();
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static void sendShutdown(NotificationBlockersFixServiceStop shutdown) {
    shutdownRelay.accept(shutdown);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Subscribed for the service's lifetime and disposed in onDestroy.
    onCreateSubscriptions = shutdownRelay.subscribe(shutdown);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // The nested checks route tag 0 to the clipboard branch and tag 1 to the logging branch, and
    // stop on anything else. START_NOT_STICKY keeps the system from recreating a service that was
    // rejected.
    if (intent == null || intent.getIntExtra("action_tag", -1) != 0) {

      if (intent == null || intent.getIntExtra("action_tag", -1) != 1) {

        stopSelf();
        return START_NOT_STICKY;

      } else {

        getActionTag = 1;
        // show notification for opening logs dir
        Intent logDir = new Intent("com.cyvatro.android.LOGGING");
        logDir.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder logDirBuilder = new NotificationCompat.Builder(this, "sp_channel_default");
        logDirBuilder.setContentTitle("Logging enabled, logs dir:");
        logDirBuilder.setContentText(intent.getStringExtra("path"));
        // Request code 0 here and 1 in the clipboard branch keep the two PendingIntents apart.
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same code, so the newest extras are
        // delivered.
        logDirBuilder.setContentIntent(PendingIntent.getBroadcast(this, 0, logDir, PendingIntent.FLAG_CANCEL_CURRENT));
        logDirBuilder.setSmallIcon(R.drawable.icon_autofill);
        logDirBuilder.setStyle (new NotificationCompat.BigTextStyle() .bigText(intent.getStringExtra("path")));

        // publish notification
        SpLog.logError(CrashReportHandler.class.getName() + " publish notification");

        startForeground(9999, logDirBuilder.build());

        // Marked running only after startForeground succeeds.
        synchronized (NotificationBlockersFixService.class) { serviceState.put(getActionTag, true); }

      }

    } else {

      getActionTag = 0;
      // show Clipboard clear notification
      Intent sendIntent = new Intent(this, ClipboardReceiver.class);
      sendIntent.setAction(Intent.ACTION_MAIN);
      sendIntent.putExtra("copiedText", intent.getStringExtra("copiedText"));
      sendIntent.putExtra("pending_intent_send_timestamp", System.currentTimeMillis());
      sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      NotificationCompat.Builder clipboardClearBuilder = new NotificationCompat.Builder(this, "sp_channel_default");
      clipboardClearBuilder.setAutoCancel(false);
      clipboardClearBuilder.setOngoing(true);
      clipboardClearBuilder.setContentTitle(getResources().getString(R.string.clipboard_contains_private_data));
      clipboardClearBuilder.setContentText(getResources().getString(R.string.click_notification_to_clear_clipboard));
      clipboardClearBuilder.setStyle(new NotificationCompat.BigTextStyle()
              .bigText(getResources().getString(R.string.click_notification_to_clear_clipboard))
      );
      clipboardClearBuilder.setContentIntent(PendingIntent.getBroadcast(this, 1, sendIntent, PendingIntent.FLAG_CANCEL_CURRENT));
      clipboardClearBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);

      int CLIPBOARD_CLEAR_NOTIFICATION_ID = 999; //for sending notification
      // A different notification id from the logging branch's 9999.
      startForeground(CLIPBOARD_CLEAR_NOTIFICATION_ID, clipboardClearBuilder.build());

      synchronized (NotificationBlockersFixService.class) { serviceState.put(getActionTag, true); }

    }

    // If the system restarts the service with a null intent, the first check stops it again.
    return Service.START_STICKY;

  }

  @Override public void onDestroy() {
      // Clears the running flag for this instance's tag, so a waiting startService loop can go on.
      synchronized (NotificationBlockersFixService.class) { serviceState.put(getActionTag, false); }
      onCreateSubscriptions.dispose();
  }

  /**
   * Runs the start logic only after the notification permission check passes for the default
   * channel. On denial, a forced stop goes to every running instance.
   */
  public static void startService(final Context context, final Intent intent) {
      SpNotificationPermissions.checkNotificationPermissions(context, "sp_channel_default", new Runnable() {
          @Override
          public void run() {
              //are started ?
              Boolean isALive = serviceState.get(intent.getIntExtra("action_tag", -1));

              boolean result = isALive != null && isALive;

              // A missing or false state means no instance runs for this tag, so the service
              // starts directly.
              if (!result) {
                  Intent serviceIntent = intent.setComponent(new ComponentName(context, NotificationBlockersFixService.class));
                  MiscMethods.startService(context, serviceIntent);
              } else {
                  //stop started service
                  sendShutdown(new NotificationBlockersFixServiceStop(intent.getIntExtra("action_tag", -1)));

                  // we have to start new service here,
                  // but this can be done in intervals -> asynchronously
                  MiscMethods.execute(new Runnable() {
                      @Override
                      public void run() {
                          long usedDuration = System.currentTimeMillis();
                          Boolean isStillAlive;

                          //is_alive_variable forced false OR wait after 15 sec
                          do {

                              // Gives up without starting anything once 15 seconds have passed
                              // since polling began.
                              if (System.currentTimeMillis() - usedDuration >= TimeUnit.SECONDS.toMillis(15)) {
                                  return;
                              }

                              // Read under the class lock that guards the writes in onStartCommand
                              // and onDestroy.
                              synchronized (NotificationBlockersFixService.class) { isStillAlive = serviceState.get(intent.getIntExtra("action_tag", -1)); }
                          } while (Boolean.TRUE.equals(isStillAlive));

                          MiscMethods.startService(context, intent.setComponent(new ComponentName(context, NotificationBlockersFixService.class)));
                          
                      }
                  });
                  
              }
          }
      }, new Runnable() {
          @Override
          public void run() {
              sendShutdown(new NotificationBlockersFixServiceStop(-1, true));
          }
      });
  }
}
