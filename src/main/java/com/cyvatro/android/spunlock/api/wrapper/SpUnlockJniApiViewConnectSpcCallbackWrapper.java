/*
 * Wrapper for the SPC-connect view callback: it inherits logging of the view, error and status
 * methods and adds getMasterPassword.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;

public class SpUnlockJniApiViewConnectSpcCallbackWrapper extends SpUnlockJniApiViewCallbackWrapper
        implements SpUnlockJniApiViewConnectSpcCallback {
    public final SpUnlockJniApiViewConnectSpcCallback spUnlockJniApiViewConnectSpcCallback;

    public SpUnlockJniApiViewConnectSpcCallbackWrapper(SpUnlockJniApiViewConnectSpcCallback spUnlockJniApiViewConnectSpcCallback) {
        super(spUnlockJniApiViewConnectSpcCallback);
        // Kept separately with the connect-SPC type, since the inherited fields are typed to the
        // broader callbacks.
        this.spUnlockJniApiViewConnectSpcCallback = spUnlockJniApiViewConnectSpcCallback;
    }

    @Override
    public String getMasterPassword()
    {
        jniLogger.logCall("getMasterPassword()");
        try {
            String masterPassword = spUnlockJniApiViewConnectSpcCallback.getMasterPassword();
            // The password is anonymized in the log and returned unchanged, and any Exception is
            // reported through SpLog and rethrown.
            jniLogger.logCallResult(JniLogger.anon(masterPassword));
            return masterPassword;
        }
        catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }
}
