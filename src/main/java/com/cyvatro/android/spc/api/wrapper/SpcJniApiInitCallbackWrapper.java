/*
 * Logs each call to a wrapped SpcJniApiInitCallback, its arguments and its result, then forwards
 * the call and returns the delegate's result unchanged. Secure values, the PIN and the new
 * password go through JniLogger.anon before logging, and the master-password byte arrays are
 * logged as "*". Only some methods wrap delegation in try/catch. In those methods a failure is
 * logged and rethrown. In the rest, an exception skips logCallResult and passes through without
 * being logged here.
 */
package com.cyvatro.android.spc.api.wrapper;

import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;

public class SpcJniApiInitCallbackWrapper implements SpcJniApiInitCallback {
    public final SpcJniApiInitCallback wrp;
    public final JniLogger jniLogger;


    /**
     * No null check is made on the delegate; every method dereferences it on first use.
     */
    public SpcJniApiInitCallbackWrapper(SpcJniApiInitCallback wrp) {
        this.wrp = wrp;
        jniLogger = new JniLogger("SPC InitCB");
    }

    public String getSecureValue(String name) throws SpcException {
        jniLogger.logCall("getSecureValue(String)", name);
        try {
            String r = wrp.getSecureValue(name);
            // The logger receives JniLogger.anon(r), not r, while the caller still gets the
            // unmodified value.
            jniLogger.logCallResult(JniLogger.anon(r));
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public void setSecureValue(String name, String value) throws SpcException {
        // Only the value goes through anon; the name is logged as passed.
        jniLogger.logCall("setSecureValue(String,String)", name, JniLogger.anon(value));
        try {
            wrp.setSecureValue(name, value);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public String getPublicValue(String s) throws SpcException {
        jniLogger.logCall("getPublicValue(String)", s);
        try {
            String r = wrp.getPublicValue(s);
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public void setPublicValue(String name, String value) throws SpcException {
        // There is no try/catch here, so if the delegate throws, logCallResult is skipped and the
        // exception propagates without a log entry from this wrapper.
        jniLogger.logCall("setPublicValue(String,String)", name, value);
        wrp.setPublicValue(name, value);
        jniLogger.logCallResult();
    }

    public String getDeviceId() throws SpcException {
        jniLogger.logCall("getDeviceId()");
        try {
            String r = wrp.getDeviceId();
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public String getDeviceName() throws SpcException {
        jniLogger.logCall("getDeviceName()");
        // The same pattern applies to getDeviceName through getLicense, nagScreenNotification,
        // getPackageId, pinGenerated and getTempFileName: an exception leaves only the logCall
        // entry behind.
        String r = wrp.getDeviceName();
        jniLogger.logCallResult(r);
        return r;
    }

    public String getClientVersion() throws SpcException {
        jniLogger.logCall("getClientVersion()");
        String r = wrp.getClientVersion();
        jniLogger.logCallResult(r);
        return r;
    }

    public String getLanguage() throws SpcException {
        jniLogger.logCall("getLanguage()");
        String r = wrp.getLanguage();
        jniLogger.logCallResult(r);
        return r;
    }

    public String getOsType() throws SpcException {
        jniLogger.logCall("getOsType()");
        String r = wrp.getOsType();
        jniLogger.logCallResult(r);
        return r;
    }

    public GetLicenseCont getLicense() throws SpcException {
        jniLogger.logCall("getLicense()");
        GetLicenseCont r = wrp.getLicense();
        jniLogger.logCallResult(r);
        return r;
    }

    public void nagScreenNotification(int dataId, int rembox, int secLinkAvail, String firstName, String lastName, String email) throws SpcException {
        jniLogger.logCall("nagScreenNotification(int, int, int, String, String, String)", dataId, rembox, secLinkAvail,
                firstName, lastName, email);
        wrp.nagScreenNotification(dataId, rembox, secLinkAvail, firstName, lastName, email);
        jniLogger.logCallResult();
    }

    public String getPackageId() throws SpcException {
        jniLogger.logCall("getPackageId()");
        String r = wrp.getPackageId();
        jniLogger.logCallResult(r);
        return r;
    }

    public void sendPacket(String format, String to, String payload) throws SpcException {
        try {
            // Only the signature is logged; format, to and payload are never given to the logger.
            jniLogger.logCall("sendPacket(String, String, String) ");

            wrp.sendPacket(format, to, payload);
            jniLogger.logCallResult();
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public void pinGenerated(String pin) throws SpcException {
        // The PIN goes through anon for logging, but the delegate still receives the original
        // string.
        jniLogger.logCall("pinGenerated(String)", JniLogger.anon(pin));
        wrp.pinGenerated(pin);
        jniLogger.logCallResult();
    }

    /**
     * With no throws clause, precise rethrow compiles only because the try body can throw nothing
     * but unchecked exceptions, so t can only be a RuntimeException or an Error.
     */
    public SpcJniApiInitCallback.ConfirmAuthContainer confirmAuth(String s) {
        try {
            jniLogger.logCall("confirmAuth(String)", s);
            SpcJniApiInitCallback.ConfirmAuthContainer r = wrp.confirmAuth(s);
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public String getTempFileName() throws SpcException {
        jniLogger.logCall("getTempFileName");
        String r = wrp.getTempFileName();
        jniLogger.logCallResult(r);
        return r;
    }

    public byte[] encryptWithMasterPassword(byte[] plain) throws SpcException {
        // A literal "*" stands in for the byte array in both the call and the result entries, so
        // neither plaintext nor ciphertext reaches the logger.
        jniLogger.logCall("encryptWithMasterPassword(byte[])", "*");
        try {
            byte[] encrypted =  wrp.encryptWithMasterPassword(plain);
            jniLogger.logCallResult("*");
            return encrypted;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] decryptWithMasterPassword(byte[] encrypted) throws SpcException {
        jniLogger.logCall("decryptWithMasterPassword(byte[])", "*");
        try {
            byte[] plain = wrp.decryptWithMasterPassword(encrypted);
            jniLogger.logCallResult("*");
            return plain;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] encryptWithNewPassword(byte[] plain, XString password) throws SpcException {
        // password.toString() is evaluated before the try block, so a null password throws
        // NullPointerException before the call is logged or delegated.
        jniLogger.logCall("encryptWithNewPassword(byte[],XString)", "*", JniLogger.anon(password.toString()));
        try {
            byte[] encrypted =  wrp.encryptWithNewPassword(plain, password);
            jniLogger.logCallResult("*");
            return encrypted;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

}
