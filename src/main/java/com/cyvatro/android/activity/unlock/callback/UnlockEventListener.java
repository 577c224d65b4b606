package com.cyvatro.android.activity.unlock.callback;

import com.cyvatro.android.core.enc.XString;

/**
 * What the unlock screens report to the unlock controller: an entered master password, TFA or
 * bypass code, stored credentials released by an alternative protection method, or a request to
 * fall back to the master password.
 */
public interface UnlockEventListener {

    void onUnlockMasterPassword(XString masterPassword);

    void onUnlockTfaCode(String tfaCode);

    void onUnlockStoredCredentials(XString masterPassword, XString tfaKey);

    void onUnlockLimitExceed(String message);

    void onUnlockWannaInputMasterPassword();

    void onUnlockBypassRequired();
}
