/*
 * Adds logging for view lifecycle and TFA prompts on top of the inherited error and status
 * logging. The constructor hands the same callback to the superclass, which must therefore also be
 * an optional callback, and keeps a typed reference for the view methods. The view methods log the
 * call and result with the inherited jniLogger. On failure they catch only Exception, report it
 * through SpLog.logException and rethrow it, so an Error passes through without being logged.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewCallback;

public abstract class SpUnlockJniApiViewCallbackWrapper
        extends SpUnlockJniApiOptionalCallbackWrapper
        implements SpUnlockJniApiViewCallback {
    /**
     * The same object as the inherited wrp, held with the view callback type.
     */
    public final SpUnlockJniApiViewCallback spUnlockJniApiViewCallback;

    public SpUnlockJniApiViewCallbackWrapper(SpUnlockJniApiViewCallback spUnlockJniApiViewCallback) {
        super(spUnlockJniApiViewCallback);
        this.spUnlockJniApiViewCallback = spUnlockJniApiViewCallback;

    }

    @Override
    public void open() {
        jniLogger.logCall("open()");
        try {
            spUnlockJniApiViewCallback.open();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void close() {
        jniLogger.logCall("close()");
        try {
            spUnlockJniApiViewCallback.close();
            jniLogger.logCallResult();
            // An extra line logged after the result marks that close returned.
            jniLogger.logCall("closed =)");
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }

    @Override
    public void startWaitOperation() {
        jniLogger.logCall("startWaitOperation()");
        try {
            spUnlockJniApiViewCallback.startWaitOperation();
            jniLogger.logCallResult();
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }

    @Override
    public void stopWaitOperation() {
        jniLogger.logCall("stopWaitOperation()");
        try {
            spUnlockJniApiViewCallback.stopWaitOperation();
            jniLogger.logCallResult();
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }

    @Override
    public void displayTfaRequest() {
        // The logCall is inside the try here, so an exception from the logger itself is also
        // reported and rethrown.
        try {
            jniLogger.logCall("displayTfaRequest()");
            spUnlockJniApiViewCallback.displayTfaRequest();
            jniLogger.logCallResult();
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }

    @Override
    public String getTfaCode() {
        jniLogger.logCall("getTfaCode()");
        try {
            String ret = spUnlockJniApiViewCallback.getTfaCode();
            // The code is anonymized in the log; the caller gets it unchanged.
            jniLogger.logCallResult(JniLogger.anon(ret));
            return ret;
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }

    @Override
    public void bypassCodeRequired() {
        jniLogger.logCall("bypassCodeRequired()");
        try {
            spUnlockJniApiViewCallback.bypassCodeRequired();
            jniLogger.logCallResult();
        } catch (Exception e) {
            SpLog.logException(e);
            throw e;
        }
    }
}
