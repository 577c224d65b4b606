/*
 * Runs AppProtectionPreferenceFragment.preChangeMasterPassword from the background step of an
 * AsyncTaskWithDialog.
 */
package com.cyvatro.android.activity.preferences.appprotection;

import android.content.Context;

import com.cyvatro.android.core.async.AsyncTaskWithDialog;

public class PreChangeMasterPasswordTask extends AsyncTaskWithDialog {

    public final AppProtectionPreferenceFragment fragment;

    public PreChangeMasterPasswordTask(AppProtectionPreferenceFragment preferenceFragment, Context context) {
        super(context);
        fragment = preferenceFragment;
    }

    @Override
    public Object doInBackground(Object... o) {
        // Returns null because the fragment's connection callbacks handle the outcome.
        fragment.preChangeMasterPassword();
        return null;
    }
}
