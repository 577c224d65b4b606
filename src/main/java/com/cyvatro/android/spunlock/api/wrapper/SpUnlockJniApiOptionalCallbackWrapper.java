/*
 * Logging decorator for optional notifications from the native side: error events and status
 * changes. Each method logs the call through its JniLogger and forwards it to the wrapped
 * callback. It then logs the result, or on any Throwable logs it and rethrows it unchanged. Both
 * fields are public final, and SpUnlockJniApiViewCallbackWrapper extends this class and logs its
 * own methods through the same jniLogger.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spunlock.api.ifc.SPUnlockJniApiOptionalCallback;

public class SpUnlockJniApiOptionalCallbackWrapper
        implements SPUnlockJniApiOptionalCallback {
    /**
     * Target of every notification; the view wrapper subclass passes its view callback here, so
     * both refer to one object.
     */
    public final SPUnlockJniApiOptionalCallback wrp;
    public final JniLogger jniLogger;

    public SpUnlockJniApiOptionalCallbackWrapper(SPUnlockJniApiOptionalCallback wrappedCallback) {
        this.wrp = wrappedCallback;
        // One logger per wrapper instance, tagged for the optional callback; subclasses log
        // through it as well.
        jniLogger = new JniLogger("SpUnlock optionalCB()");
    }


    /**
     * Every method here is void and takes no secret, so nothing goes through anon.
     */
    @Override
    public void errorIncompatibleFile() {
        jniLogger.logCall("errorIncompatibleFile()");
        try {
            wrp.errorIncompatibleFile();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            // Precise rethrow: the try block throws only unchecked exceptions, so rethrowing needs
            // no throws clause.
            throw e;
        }
    }

    @Override
    public void errorGeneral() {
        jniLogger.logCall("errorGeneral()");
        try {
            wrp.errorGeneral();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorInvalidMasterPassword() {
        jniLogger.logCall("errorInvalidMasterPassword()");
        try {
            wrp.errorInvalidMasterPassword();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorInvalidCode() {
        jniLogger.logCall("errorinvalidCode()");
        try {
            wrp.errorInvalidCode();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorInvalidPin() {
        jniLogger.logCall("errorInvalidPin()");
        try {
            // Each error method forwards the event with no arguments and adds nothing beyond
            // logging.
            wrp.errorInvalidPin();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorTfaCodeLimitExceed() {
        jniLogger.logCall("errorTfaCodeLimitExceeded()");
        try {
            wrp.errorTfaCodeLimitExceed();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorBypassLimitExceed() {
        jniLogger.logCall("errorBypasLimitExceed()");
        try {
            wrp.errorBypassLimitExceed();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void errorAlreadySet() {
        jniLogger.logCall("errorAlreadySet()");
        try {
            wrp.errorAlreadySet();
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void communicationStatusChanged(int status) {
        // The integer status is logged as the call argument before it is forwarded.
        jniLogger.logCall("communicationstatusChanged(int)", status);
        try {
            wrp.communicationStatusChanged(status);
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void tfaStatusChanged(int status) {
        // Only the method name is logged here; status is passed to wrp unchanged.
        jniLogger.logCall("tfaStatusChanged(int)");
        try {
            wrp.tfaStatusChanged(status);
            jniLogger.logCallResult();
        } catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }
}
