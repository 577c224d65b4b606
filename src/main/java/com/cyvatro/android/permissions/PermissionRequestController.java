/*
 * Single app-wide coordinator that opens a permission screen and waits for the user's answer. Each
 * ask method builds an intent for one kind of permission, plus a matching grant check, and passes
 * both to startActivityAndWait. Only one request waits at a time, held in pendingRequest, and
 * later calls retry once per second on the main thread until the slot is free. While a request
 * waits, the autolock expects user interaction, and for non-Activity callers a home, recents or
 * power press closes the screen. The cleanup handed to PermissionRequest undoes both and frees the
 * slot.
 */
package com.cyvatro.android.permissions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.PermissionRequestActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.extensions.ff.FFUtils;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.HomeWatcher;
import com.cyvatro.android.misc.MiscMethods;

import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PermissionRequestController {
  public interface PermissionGrantedCallback {
    boolean isGranted();
  }

  @Inject
  public SpAppManager spAppManager;

  /**
   * Null means no request is waiting. Only startTask fills it, and only the cleanup disposable
   * clears it.
   */
  public final AtomicReference<PermissionRequest> pendingRequest = new AtomicReference<>(null); // there can be only one
  /**
   * Started only for requests launched from a non-Activity context. Any home, recents or power
   * press then closes the permission screen.
   */
  public HomeWatcher homeWatcher = new HomeWatcher(CyvaTroApp.getAppContext(), new HomeWatcher.OnHomePressedListener() {

    @Override
    public void onHomePressed() {
      PermissionRequestActivity.finishActivity();
    }

    @Override
    public void onRecentAppPressed() {
      PermissionRequestActivity.finishActivity();
    }

    @Override
    public void onPowerPressed() {
      PermissionRequestActivity.finishActivity();
    }
  });

  @Inject
  public PermissionRequestController() {
  }

  public void askFFStoragePermission(final String app, final String pkg, final Context context, Runnable okResult, Runnable failResult) {
    // The grant is checked for package pkg only, and app and pkg reach the screen as extras.
    startActivityAndWait(
        context,
        PermissionRequestActivity.createActionIntent("com.cyvatro.android.perm.ACTION_FFSTORAGE").putExtra("pkg", pkg).putExtra("app", app),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return FFUtils.isPermissionGranted(context, pkg);
          }
        },
        okResult,
        failResult
    );
  }

  public void askPermission(final Context context,
                            final String appName,
                            final List<String> targetPermissionsKes,
                            Runnable okResult,
                            Runnable failResult) {
    SpLog.logError("PermissionRequestActivity askPermission from " + context + ":" + targetPermissionsKes.toString());
    startActivityAndWait(
        context,
        PermissionRequestActivity.createIntent(
            appName,
            targetPermissionsKes
        ),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return PermissionUtils.hasSelfPermissions(context, targetPermissionsKes);
          }
        },
        okResult,
        failResult
    );
  }

  public void askNotificationsPermission(final Context context, Runnable okResult, Runnable failResult) {
    SpLog.logError("PermissionRequestActivity askNotificationsPermission from " + context);
    startActivityAndWait(
        context,
        PermissionRequestActivity.createActionIntent("com.cyvatro.android.perm.ACTION_NOTIFICATIONS"),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return PermissionUtils.isAllowedNotificationsPermission(context);
          }
        },
        okResult,
        failResult
    );
  }

  public void askNotificationsChannelsPermission(final Context context, final String channel, Runnable okResult, Runnable failResult) {
    SpLog.logError("PermissionRequestActivity askNotificationsChannelsPermission from " + context);
    startActivityAndWait(
        context,
        PermissionRequestActivity.createNotificationChannelIntent(channel),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return PermissionUtils.isAllowedNotificationsChannelPermission(context, channel);
          }
        },
        okResult,
        failResult
    );
  }

  public void askOverlayPermission(final Context context, Runnable okResult, Runnable failResult) {
    SpLog.logError("PermissionRequestActivity askOverlayPermission from " + context);
    startActivityAndWait(
        context,
        PermissionRequestActivity.createActionIntent("com.cyvatro.android.perm.ACTION_OVERLAY"),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return PermissionUtils.isAllowedOverlayPermission(context);
          }

        },
        okResult,
        failResult
    );
  }

  public void askUsageStatPermission(final Context context, Runnable okResult, Runnable failResult) {
    SpLog.logError("PermissionRequestActivity askUsageStatPermission from " + context);
    startActivityAndWait(
        context,
        PermissionRequestActivity.createActionIntent("com.cyvatro.android.perm.ACTION_USAGESTAT"),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            return PermissionUtils.isAllowedPermissionForUsageStat(context);
          }

        },
        okResult,
        failResult
    );
  }

  public void askAppOptimization(final Context context, Runnable okResult) {

    SpLog.logError("PermissionRequestActivity askAppOptimization from " + context);
    startActivityAndWait(
        context,
        PermissionRequestActivity.createActionIntent("com.cyvatro.android.perm.ACTION_APPOPTIMIZATION"),
        new PermissionGrantedCallback() {
          @Override
          public boolean isGranted() {
            // This check never reports a grant, so the screen always opens and polling never ends
            // by itself. okResult is passed as both outcomes, so it runs however the request ends.
            return false;
          }

        },
        okResult,
        okResult
    );
  }

  /**
   * Start activity and wait for permissionGrantedCallback result
   *
   * @param context                  context to start the activity from
   * @param intent                   for start activity permission
   * @param permissionGrantedCallback who tells you okResult or failResult yu should run
   * @param okResult                 true  - when permissionGrantedCallback pass true
   * @param failResult               false - when permissionGrantedCallback pass false
   */
  public final synchronized void startActivityAndWait(final Context context, final Intent intent, final PermissionGrantedCallback permissionGrantedCallback, final Runnable okResult, final Runnable failResult) {
    // Runs on the main thread. A grant that is already held skips the screen and just posts
    // okResult.
    Runnable startTask = new Runnable() {
      @Override
      public void run() {
        if (permissionGrantedCallback.isGranted()) {
          if (okResult != null) MiscMethods.MAIN_THREAD.post(okResult);
        } else {
          boolean hasNOContext = !(context instanceof Activity);
          PermissionRequest currentPendingRequest = new PermissionRequest();
          // Another request took the slot after the earlier check. Calling startActivityAndWait
          // again queues this one on the one-second retry loop instead of opening a second screen.
          if (!pendingRequest.compareAndSet(null, currentPendingRequest)) {
            startActivityAndWait(context, intent, permissionGrantedCallback, okResult, failResult);
            return;
          }
          // The intent is always pointed at PermissionRequestActivity, whatever component it was
          // built with.
          intent.setComponent(new ComponentName(context, PermissionRequestActivity.class));
          // setFlags drops any flags the intent carried. NEW_TASK is needed to start an activity
          // from a non-Activity context.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          if (hasNOContext) {
            if (Build.VERSION.SDK_INT >= 21) {
              // For a non-Activity caller on API 21 and up, the screen opens as its own document
              // task, without animation.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            homeWatcher.startWatch();
          }
          spAppManager.getSpAutolock().setWaitForUserInteraction();
          context.startActivity(intent);
          // This cleanup runs after the outcome callback. It stops the watcher if it was started,
          // clears the autolock wait, and frees the slot for queued requests.
          currentPendingRequest.startWaitThread(permissionGrantedCallback, okResult, failResult, Disposables.fromAction(() -> {
            if (hasNOContext) {
              homeWatcher.stopWatch();
            }
            spAppManager.getSpAutolock().resetWaitForUserInteraction();
            pendingRequest.set(null);
          }));
        }
      }
    };
    // When the slot is busy, the task waits and polls every second. startTask still checks the
    // slot again, because this check and its run can interleave.
    if (pendingRequest.get() == null) {
      MiscMethods.MAIN_THREAD.post(startTask);
    } else {
      MiscMethods.MAIN_THREAD.postDelayed(new Runnable() {
        @Override
        public void run() {
          MiscMethods.MAIN_THREAD.removeCallbacks(this);
          if (pendingRequest.get() == null) {
            MiscMethods.MAIN_THREAD.post(startTask);
          } else {
            MiscMethods.MAIN_THREAD.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
          }
        }
      }, TimeUnit.SECONDS.toMillis(1));
    }
  }

  /**
   * Returns the waiting request, or null. Calling done() on it ends the wait early and runs the
   * outcome check.
   */
  public PermissionRequest getPermissionRequest() {
    return pendingRequest.get();
  }
}
