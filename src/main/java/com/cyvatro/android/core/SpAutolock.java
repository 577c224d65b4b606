/*
 * Locks the app once it goes to the background, after the user-configured auto-logoff delay, and
 * cancels or postpones that lock on user activity. Each emission of the started-states stream,
 * each keepAliveUnlocked call and each freeAutolock call recomputes the delay and replaces the
 * single pending lock held in pendingLock. While a two-factor code is awaited, a temporary window
 * pushes the lock at least two minutes ahead. Every public method asserts the main thread, and the
 * scheduler's clock is the only time source.
 */
package com.cyvatro.android.core;

import android.app.AlarmManager;
import android.app.Application;

import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.logging.SpLog;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import javax.inject.Provider;

import static com.cyvatro.android.misc.AsyncUtils.checkMain;
import static io.reactivex.disposables.Disposables.disposed;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class SpAutolock {
    public final Provider<FloatingButton> floatingButton;
    public final SpAppManager spAppManager;

    /**
     * Set while a two-factor code is expected; checkGoingBackground then opens a two-minute window
     * before it schedules the lock.
     */
    public boolean waitForTfaCode = false;
    /**
     * Absolute scheduler time in ms before which the lock must not fire; 0 means no window,
     * because 0 minus now is negative and loses to any delay in setupLockDelayMs.
     */
    public long temporaryDisableAutolock = 0;

    public final SettingsPref settingsPref;
    public final DialogContextProvider dialogContextProvider;
    public final Scheduler scheduler;

    /**
     * Runs on the scheduler and rechecks isUnlocked, so it does nothing if the app was locked some
     * other way before it fired.
     */
    public final Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            SpLog.log("SpAutolock lockRunnable lock() NOW: " + scheduler.now(MILLISECONDS));
            if(spAppManager.isUnlocked()) {
                spAppManager.lock();
            }
        }
    };

    /**
     * Starts already disposed, so the first cancelPendingAppLockTimer call is a no-op.
     */
    public Disposable pendingLock = disposed();

    public SpAutolock(
            Application context,
            AlarmManager alarmManager,
            SpAppManager spAppManager,
            SettingsPref settingsPref,
            DialogContextProvider dialogContextProvider,
            Provider<FloatingButton> floatingButton
    ) {
        // Builds the Scheduler used for every delay and clock reading from the application and
        // AlarmManager.
        this(spAppManager, settingsPref, dialogContextProvider, floatingButton, new AlarmManagerScheduler(context, alarmManager));
    }

    public SpAutolock(
            SpAppManager spAppManager,
            SettingsPref settingsPref,
            DialogContextProvider dialogContextProvider,
            Provider<FloatingButton> floatingButton,
            Scheduler scheduler
    ) {
        this.spAppManager = spAppManager;
        this.settingsPref = settingsPref;
        this.dialogContextProvider = dialogContextProvider;
        this.floatingButton = floatingButton;
        this.scheduler = scheduler;
        // Every emission runs the background check, whatever value it carries. The returned
        // Disposable is not kept.
        dialogContextProvider.getStartedStates()
                .subscribe(__ -> onActivityStopped());
    }

    public void onActivityStopped() {
        checkMain();
        checkGoingBackground();
    }

    private void checkGoingBackground() {
        // Nothing is scheduled when the app is already locked or has no protection method.
        if (spAppManager.isLocked() || spAppManager.getProtectionMethod() == ProtectionMethod.DISABLED) {
            return;
        }

        int autoLogoff = settingsPref.getAutoLogOffDelay();
        SpLog.log("SpAutolock checkGoingBackground " + autoLogoff);

        // Pro "Never" se nic nedeje.
        if (autoLogoff != 525600) {
            if (waitForTfaCode) {
                // Opens a 120 s window from now, so the lock waits at least two minutes even when
                // the configured delay is shorter.
                setAutolockTemporarilyDisabledSecs(60 * 2);
            }

            // The long literal keeps the product in long: a setting of 5 gives 5 * 60 * 1000 =
            // 300000 ms.
            setupLockDelayMs(autoLogoff * 60 * 1000L);
        }
    }

    public void keepAliveUnlocked() {
        checkMain();
        SpLog.log("SpAutolock keepAliveUnlocked");

        int autoLogoff = settingsPref.getAutoLogOffDelay();

        // A setting of 0 or below, or disabled protection, only cancels the pending lock and
        // schedules nothing.
        if (autoLogoff > 0 && spAppManager.getProtectionMethod() != ProtectionMethod.DISABLED) {
            checkGoingBackground();
        } else {
            cancelPendingAppLockTimer();
        }
    }

    private void setupLockDelayMs(long delayMs) {
        SpLog.log("SpAutolock setupLockDelayMs " + delayMs + " tda: " + temporaryDisableAutolock + " NOW: " + scheduler.now(MILLISECONDS));

        // Cancelling before scheduling keeps at most one lock pending at any time.
        cancelPendingAppLockTimer();

        // Example: with now 1000000, a window until 1120000 and delayMs 0, max(120000, 0) gives
        // 120000 ms; with no window, tda - now is negative and delayMs is used.
        long delay = Math.max(temporaryDisableAutolock - scheduler.now(MILLISECONDS), delayMs);

        // Tests the configured delayMs, not the computed delay, and runs after the cancel, so an
        // immediate lock with a visible activity or floating button leaves nothing pending.
        if (hasStartedActivity() && 0 == delayMs) {
            SpLog.log("SpAutolock setupLockDelayMs SKIP - some activity remains visible");
            return;
        }

        pendingLock = scheduler.scheduleDirect(lockRunnable, delay, MILLISECONDS);
        SpLog.log("SpAutolock scheduleDirect " + delay + "ms");
    }

    private void cancelPendingAppLockTimer() {
        pendingLock.dispose();
    }

    public void setAutolockTemporarilyDisabledSecs(int seconds) {
        SpLog.log("SpAutolock setAutolockTemporarilyDisabledSecs " + seconds + "s");
        checkMain();
        // Example: now 1000000 plus 120 s gives a deadline of 1120000.
        temporaryDisableAutolock = scheduler.now(MILLISECONDS) + (seconds * 1000);
    }

    public void setWaitForUserInteraction() {
        checkMain();
        waitForTfaCode = true;
    }

    public void resetWaitForUserInteraction() {
        checkMain();
        waitForTfaCode = false;

        // Only clears state and does not reschedule, so a pending lock keeps its current deadline.
        resetAutolockTemporarilyDisabled();
    }

    private void resetAutolockTemporarilyDisabled() {
        temporaryDisableAutolock = 0;
    }

    public void freeAutolock() {
        checkMain();
        SpLog.log("SpAutolock freeAutolock");

        // Clearing the window first lets checkGoingBackground reschedule with only the configured
        // delay.
        resetAutolockTemporarilyDisabled();
        checkGoingBackground();
    }

    private boolean hasStartedActivity() {
        // The floating button is fetched through its Provider on each call, and a visible button
        // counts like a started activity.
        return dialogContextProvider.getStartedActivityContext() != null
                || floatingButton.get().isFabVisible();
    }
}
