/*
 * Callbacks for TFA and network status changes, passed as ints, plus one no-argument method per
 * error kind.
 */
package com.cyvatro.android.spunlock.api.ifc;

public interface SPUnlockJniApiOptionalCallback {

    void tfaStatusChanged(int status);
    void communicationStatusChanged(int netStatus);

    void errorAlreadySet();
    void errorInvalidCode();
    void errorBypassLimitExceed();
    void errorTfaCodeLimitExceed();
    void errorInvalidMasterPassword();
    void errorInvalidPin();
    void errorIncompatibleFile();
    void errorGeneral();
}
