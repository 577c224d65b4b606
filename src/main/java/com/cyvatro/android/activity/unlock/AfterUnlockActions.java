/*
 * Runs the work that follows a successful unlock on a background task that shows a dialog. That
 * work covers the daily autofill update check, sync, the ending-license check, pending feedback
 * and nag screens. All collaborators arrive by field injection, so the fields are null until the
 * injector has run.
 */
package com.cyvatro.android.activity.unlock;

import android.app.Activity;

import com.cyvatro.android.callbacks.AutofillUpdate;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.feedback.FeedbackSendController;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.sync.SyncManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked singleton so one shared instance and its injected collaborators serve every unlock.
 */
@Singleton
public class AfterUnlockActions {
    @Inject
    public EndingLicenseCheck endingLicenseCheck;
    @Inject
    public DefaultPref defaultPref;
    @Inject
    public FeedbackSendController feedbackSendController;
    @Inject
    public NagScreenManager nagScreenManager;
    @Inject
    public SyncManager syncManager;

    @Inject
    public AfterUnlockActions() {
    }

    /**
     * Returns at once; the steps run later off the main thread, in a fixed order, and the task
     * returns null.
     */
    public void postUnlockActions(final Activity activity) {
        SpLog.log("PostUnlockActions start");

        // The anonymous task keeps a reference to the activity until doInBackground finishes.
        new AsyncTaskWithDialog(activity) {
            @Override
            public Object doInBackground(Object... objects) {
                SpLog.log("PostUnlockActions postUnlockActions");

                processCheckForUpdate();
                processSync(activity);
                endingLicenseCheck.processCheckEndingLicense(activity);

                feedbackSendController.sendPendingFeedback();
                nagScreenManager.startNagScreens(activity);

                SpLog.log("PostUnlockActions finished");

                return null;
            }
        }.execute();
    }

    /**
     * Starts an autofill update check only when at least one day has passed since the stored time.
     * diff24h is 1000*60*60*24 = 86,400,000 ms. If the last update was 25 hours ago, the gap is
     * 90,000,000, so the check runs. At 23 hours the gap is 82,800,000, so it is skipped. A stored
     * time later than now gives a negative gap, which also skips the check.
     */
    public final void processCheckForUpdate() {
        final long checkTime = defaultPref.getLastAutoFillUpdate();
        final long time = System.currentTimeMillis();
        final long diff24h = 1000 * 60 * 60 * 24;

        if ((time - checkTime) >= diff24h) {
            new AutofillUpdate().checkForUpdate();
        }
    }

    /**
     * Passes the activity through to the sync manager's post-unlock sync.
     */
    public final void processSync(Activity activity) {
        SpLog.log("UnlockActivity.processSync");
        syncManager.processSyncAfterUnlock(activity);
    }
}
