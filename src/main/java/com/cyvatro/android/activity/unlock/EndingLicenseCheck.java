/*
 * Injectable object with no dependencies; AfterUnlockActions calls its check from the post-unlock
 * background task.
 */
package com.cyvatro.android.activity.unlock;

import android.app.Activity;

import javax.inject.Inject;

public class EndingLicenseCheck {
    @Inject
    public EndingLicenseCheck() {
    }

    public void processCheckEndingLicense(final Activity activity) {
    }
}
