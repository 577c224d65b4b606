/*
 * Shows the app's unlock screen over an activity whenever SpAppManager reports the app locked. The
 * host activity forwards onCreate, onStart, onResume and onStop. The first three re-check the lock
 * unless frwCheckDelegate reports isPendingShowFrwAndFinish. onStart also subscribes to lock
 * events so the lock is re-checked while the activity is visible, and onStop disposes that
 * subscription. pendingLockScreen stops a second unlock request until a check finds the app
 * unlocked.
 */
package com.cyvatro.android.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.cyvatro.android.activity.frw.FrwCheckDelegate;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class ProtectedActivityDelegate {

    public final Activity activity;
    public final SpAppManager spAppManager;
    public final FrwCheckDelegate frwCheckDelegate;

    /**
     * True once an unlock request is made, and reset only when checkLock sees the app unlocked.
     */
    public boolean pendingLockScreen = false;

    /**
     * Starts empty so onStop can dispose it even when onStart skipped subscribing.
     */
    public Disposable activityLockListener = Disposables.empty();

    public ProtectedActivityDelegate(Activity activity, FrwCheckDelegate frwCheckDelegate) {
        this.activity = activity;
        this.frwCheckDelegate = frwCheckDelegate;
        this.spAppManager = InjectorKt.getAppInjector(activity).getSpAppManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (!frwCheckDelegate.isPendingShowFrwAndFinish()) {
            checkLock();
        }
    }

    public void onStart() {
        if (!frwCheckDelegate.isPendingShowFrwAndFinish()) {
            checkLock();
            // Each lock event re-runs the check. The subscription lasts until onStop.
            activityLockListener = spAppManager.lockProtectedActivitiesEvents().subscribe(unit -> {
                checkLock();
            });
        }
    }

    public void onStop() {
        activityLockListener.dispose();
    }

    public void onResume() {
        if (!frwCheckDelegate.isPendingShowFrwAndFinish()) {
            checkLock();
        }
    }

    public final void checkLock() {
        if (spAppManager.isLocked()) {
            showUnlock();
        } else {
            pendingLockScreen = false;
        }
    }

    /**
     * Returns early while a request is pending, so repeated checks while locked do not stack
     * unlock screens.
     */
    public final void showUnlock() {
        if (pendingLockScreen) {
            return;
        }
        SpLog.log("SpProtectedActivity initiated unlock screen");
        pendingLockScreen = true;
        spAppManager.requestUnlock(activity, new SpAppManager.UnlockListener() {
            @Override
            public void onUnlock() {
                // The unlock is passed on only when the activity itself implements UnlockListener.
                if (activity instanceof SpAppManager.UnlockListener) {
                    ((SpAppManager.UnlockListener) activity).onUnlock();
                }
            }
        });
    }

}
