/*
 * Wraps an unlock view callback so that getMasterPassword is logged before and after it is
 * forwarded. The result is logged only in the form JniLogger.anon returns, through the jniLogger
 * supplied by the superclass.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;

public class SpUnlockJniApiViewUnlockCallbackWrapper extends SpUnlockJniApiViewCallbackWrapper implements SpUnlockJniApiViewUnlockCallback {
    public final SpUnlockJniApiViewUnlockCallback spUnlockJniApiViewUnlockCallback;

    public SpUnlockJniApiViewUnlockCallbackWrapper(SpUnlockJniApiViewUnlockCallback spUnlockJniApiViewUnlockCallback) {
        super(spUnlockJniApiViewUnlockCallback);
        this.spUnlockJniApiViewUnlockCallback = spUnlockJniApiViewUnlockCallback;
    }

    public String getMasterPassword() {
        jniLogger.logCall("getMasterPassword()");

        final String ret;
        try {
            ret = this.spUnlockJniApiViewUnlockCallback.getMasterPassword();
            jniLogger.logCallResult(JniLogger.anon(ret));
        } catch (Exception e) {
            SpLog.logException(e);
            // An exception from the wrapped callback is logged and rethrown unchanged, so no
            // result entry is written for that call.
            throw e;
        }
        return (ret);
    }
}
