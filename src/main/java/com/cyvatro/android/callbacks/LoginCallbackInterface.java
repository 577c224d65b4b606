package com.cyvatro.android.callbacks;

import com.cyvatro.android.model.acc.AccountBase;
import com.cyvatro.android.model.acc.AccountLogin;

/**
 * Receives the login picked for a package. The account is null when no owning item was found.
 */
public interface LoginCallbackInterface {
    void passCredentials(AccountBase account, AccountLogin login);
}
