package com.cyvatro.android.accounts;

import android.text.SpannableString;

import com.cyvatro.android.fragment.SPItemFragment;

/**
 * Saving an account's logins failed; the message lists every login that could not be saved.
 */
public class SaveAccountException extends SPItemFragment.SaveSpItemException {

    public final String errorMsg;

    public SaveAccountException(String errorMsg) {
        super();
        this.errorMsg = errorMsg;
    }

    @Override
    public SpannableString getErrorMsg() {
        return new SpannableString(errorMsg);
    }

    @Override
    public String getMessage() {
        return errorMsg;
    }
}
