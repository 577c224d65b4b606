package com.cyvatro.android.callbacks;

import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;

/**
 * Update check for the autofill definitions. This build has no update source to ask, so the check
 * finds nothing new; it records when it ran, which AfterUnlockActions reads to ask again only after
 * 24 hours.
 */
public class AutofillUpdate {

    public void checkForUpdate() {
        SpLog.log("AutofillUpdate.checkForUpdate");
        InjectorKt.getLegacyInjector().getDefaultPref().setLastAutoFillUpdate(System.currentTimeMillis());
    }
}
