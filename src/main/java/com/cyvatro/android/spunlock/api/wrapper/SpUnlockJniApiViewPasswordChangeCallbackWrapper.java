/*
 * Wraps a password-change view callback so that each call to it is logged. The wrapper implements
 * the same interface and forwards both password getters to the wrapped object. It logs the call
 * name, then the result as passed through JniLogger.anon. The wrapped callback also goes to the
 * superclass constructor, and the jniLogger used here comes from that superclass.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;

public class SpUnlockJniApiViewPasswordChangeCallbackWrapper extends SpUnlockJniApiViewCallbackWrapper implements SpUnlockJniApiViewPasswordChangeCallback {
    public final SpUnlockJniApiViewPasswordChangeCallback spUnlockJniApiViewPasswordChangeCallback;

    public SpUnlockJniApiViewPasswordChangeCallbackWrapper(SpUnlockJniApiViewPasswordChangeCallback spUnlockJniApiViewPasswordChangeCallback) {
        super(spUnlockJniApiViewPasswordChangeCallback);
        this.spUnlockJniApiViewPasswordChangeCallback = spUnlockJniApiViewPasswordChangeCallback;
    }

    public String getOldMasterPassword() {
        jniLogger.logCall("getOldMasterPassword()");

        final String ret;
        try {
            ret = this.spUnlockJniApiViewPasswordChangeCallback.getOldMasterPassword();
            jniLogger.logCallResult(JniLogger.anon(ret));
        } catch (Exception e) {
            SpLog.logException(e);
            // Rethrowing a caught Exception compiles without a throws clause because the try body
            // throws only unchecked exceptions. The caller gets the original exception after SpLog
            // has recorded it.
            throw e;
        }
        return (ret);
    }

    public String getNewMasterPassword() {
        jniLogger.logCall("getNewMasterPassword()");

        final String ret;
        try {
            ret = this.spUnlockJniApiViewPasswordChangeCallback.getNewMasterPassword();
            jniLogger.logCallResult(JniLogger.anon(ret));
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
        return (ret);
    }
}
