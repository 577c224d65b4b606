/*
 * Wraps an SpUnlockJniApi so that each lifecycle, view-registration and status call is logged with
 * its arguments and result, and is serialized on this wrapper. Each synchronized method logs the
 * call, forwards it to the wrapped API, and then logs the returned value or plain completion. On
 * any Throwable it logs the throwable through logCallException and rethrows it unchanged. The
 * handle accessors are the exception: they are neither logged nor synchronized.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApi;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;

public class SpUnlockJniApiWrapper implements SpUnlockJniApi {
    /**
     * The delegate that does the real work; it is final, so it never changes after construction.
     */
    public final SpUnlockJniApi wrp;
    /**
     * One logger per wrapper instance, created with a fixed prefix; every method except the two
     * handle accessors writes through it.
     */
    public final JniLogger jniLogger = new JniLogger("SPUnlock JNI ");

    public SpUnlockJniApiWrapper(SpUnlockJniApi wrp) {
        this.wrp = wrp;
    }

    /**
     * Not synchronized, so a handle read or write can run while another thread is inside one of
     * the locked calls below.
     */
    public long getUlHandle() {
        return this.wrp.getUlHandle();
    }

    public void setUlHandle(long value) {
        this.wrp.setUlHandle(value);
    }

    /**
     * synchronized locks on this wrapper object, so initialize and, for example, unlock called
     * from two threads on the same wrapper run one after the other. A second wrapper around the
     * same delegate would not share this lock.
     */
    public synchronized long initialize(SpUnlockJniApiInitCallback initCallback) throws SpUnlockException {
        jniLogger.logCall("initialize( JniLoggingCallback, SpUnlockJniApiInitCallback )",
                initCallback);

        final long ret;
        try {
            ret = this.wrp.initialize( initCallback);
            jniLogger.logCallResult(ret);
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            // Rethrowing a Throwable while declaring only SpUnlockException is legal because Java
            // checks what the try body can actually throw. Errors and runtime exceptions pass
            // through after being logged.
            throw t;
        }
        return(ret);
    }

    public synchronized void spUnlockFinalize() throws SpUnlockException {
        jniLogger.logCall("spUnlockFinalize()");

        try {
            this.wrp.spUnlockFinalize();
            // Logged only after the delegate returns normally, so a failing call leaves a call
            // entry followed by an exception entry and never a result entry.
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized GetLastStatusCont getLastStatus() throws SpUnlockException {
        jniLogger.logCall("getLastStatus()");

        final GetLastStatusCont ret;
        try {
            ret = this.wrp.getLastStatus();
            jniLogger.logCallResult(ret);
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
        return(ret);
    }

    public synchronized void unlock() throws SpUnlockException {
        jniLogger.logCall("unlock()");

        try {
            this.wrp.unlock();
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized void passwordChange() throws SpUnlockException {
        jniLogger.logCall("passwordChange()");

        try {
            this.wrp.passwordChange();
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized void cloudPasswordMismatch(String oldMasterPassword) throws SpUnlockException {
        jniLogger.logCall("cloudPasswordMismatch( String )",
                JniLogger.anon(oldMasterPassword));

        try {
            this.wrp.cloudPasswordMismatch(oldMasterPassword);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized long registerUnlockViewHandlers(SpUnlockJniApiViewUnlockCallback unlockViewCallback) throws SpUnlockException {
        jniLogger.logCall("registerUnlockViewHandlers( SPUnlockJniApiViewUnlockCallback )",
                unlockViewCallback);

        final long ret;
        try {
            // The returned long is logged and returned untouched. The wrapper keeps no record of
            // it, so pairing it with unregisterViewHandlers is up to the caller.
            ret = this.wrp.registerUnlockViewHandlers( unlockViewCallback);
            jniLogger.logCallResult(ret);
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
        return(ret);
    }

    public synchronized long registerConnectSpcViewHandlers(SpUnlockJniApiViewConnectSpcCallback connectSpcViewCallback) throws SpUnlockException {
        jniLogger.logCall("registerConnectSpcViewHandlers( SPUnlockJniApiViewConnectSpcCallback )",
                connectSpcViewCallback);

        final long ret;
        try {
            ret = this.wrp.registerConnectSpcViewHandlers( connectSpcViewCallback);
            jniLogger.logCallResult(ret);
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
        return(ret);
    }

    public synchronized long registerPasswordChangeViewHandlers(SpUnlockJniApiViewPasswordChangeCallback passwordChangeViewCallback) throws SpUnlockException {
        jniLogger.logCall("registerPasswordChangeViewHandlers( SPUnlockJniApiViewPasswordChangeCallback )",
                passwordChangeViewCallback);

        final long ret;
        try {
            ret = this.wrp.registerPasswordChangeViewHandlers( passwordChangeViewCallback);
            jniLogger.logCallResult(ret);
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
        return(ret);
    }

    public synchronized void unregisterViewHandlers(long viewCallback) throws SpUnlockException {
        jniLogger.logCall("unregisterViewHandlers( long )",
                viewCallback);

        try {
            this.wrp.unregisterViewHandlers(viewCallback);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    /**
     * viewConfirm, viewCancel and viewUnlockBypassTfa all take a view object and follow the same
     * log, forward, log pattern, with the view logged as given.
     */
    public synchronized void viewConfirm(SpUnlockJniApiView viewCallback) throws SpUnlockException {
        jniLogger.logCall("viewConfirm( SpUnlockJniApiView )",
                viewCallback);

        try {
            this.wrp.viewConfirm(viewCallback);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized void viewCancel(SpUnlockJniApiView viewCallback) throws SpUnlockException {
        jniLogger.logCall("viewCancel( SpUnlockJniApiView )",
                viewCallback);

        try {
            this.wrp.viewCancel(viewCallback);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized void viewUnlockBypassTfa(SpUnlockJniApiView viewCallback) throws SpUnlockException {
        jniLogger.logCall("viewUnlockBypassTfa( SpUnlockJniApiView )",
                viewCallback);

        try {
            this.wrp.viewUnlockBypassTfa(viewCallback);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    /**
     * The flag is logged before it is forwarded, so the log shows each true or false update in
     * call order, even if the delegate then fails.
     */
    public synchronized void updateTfaStatus(boolean tfaActive) throws SpUnlockException {
        jniLogger.logCall("updateTfaStatus( boolean )",
                tfaActive);

        try {
            this.wrp.updateTfaStatus(tfaActive);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public synchronized void updateCommunicationStatus(boolean communicationActive) throws SpUnlockException {
        jniLogger.logCall("updateCommunicationStatus( boolean )",
                communicationActive);

        try {
            this.wrp.updateCommunicationStatus(communicationActive);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

}
