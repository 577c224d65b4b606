/*
 * Adds call tracing around another CryptoToolsJniCallback by delegation, with no crypto logic of
 * its own. Each method follows the same sequence: log the call and its arguments, forward it to
 * the wrapped callback, log the outcome, and return the delegate's value unchanged. If anything is
 * thrown, it is logged and rethrown as is. The two shared-key methods log a masked copy of the key
 * instead of the key itself.
 */
package com.cyvatro.android.spc.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcRsaPrivateKey;
import com.cyvatro.android.spc.api.ifc.SpcRsaPublicKey;

/**
 * Both fields are final and set only by the constructor, so the instance holds no other state
 * between calls.
 */
public class CryptoToolsJniCallbackWrapper implements CryptoToolsJniCallback {
    /**
     * Target of every forwarded call; the wrapper never checks it for null, so a null delegate
     * fails on the first call.
     */
    public final CryptoToolsJniCallback wrp;
    public final JniLogger jniLogger;

    public CryptoToolsJniCallbackWrapper(CryptoToolsJniCallback wrapped) {
        wrp = wrapped;
        // Fixed label for this wrapper's log entries, shared by all its methods.
        jniLogger = new JniLogger("SPC CryptoToolsCB ");
    }

    public byte[] getRandomBytes(int numberOfBytes) throws SpcException {
        jniLogger.logCall("getRandomBytes(int)", numberOfBytes);
        try {
            byte[] r = wrp.getRandomBytes(numberOfBytes);
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public SpcRsaPrivateKey getNewKeyPair() throws SpcException {
        jniLogger.logCall("getNewKeyPair()");
        try {
            SpcRsaPrivateKey r = wrp.getNewKeyPair();
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public long getEncryptBufferRsaLength(long len) throws SpcException {
        jniLogger.logCall("getEncryptBufferRsaLength(long)", len);
        try {
            long r = wrp.getEncryptBufferRsaLength(len);
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] encryptBufferRsa(byte[] plain, SpcRsaPublicKey publicKey) throws SpcException {
        jniLogger.logCall("encryptBufferRsa(byte[], SpcRsaPublicKey)", plain, publicKey);
        try {
            byte[] r = wrp.encryptBufferRsa(plain, publicKey);
            jniLogger.logCallResult(r);
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] decryptBufferRsa(byte[] encrypted, SpcRsaPrivateKey privateKey) throws SpcException {
        jniLogger.logCall("decryptBufferRsa(byte[], SpcRsaPrivateKey)", encrypted, privateKey);
        try {
            byte[] r = wrp.decryptBufferRsa(encrypted, privateKey);
            // The decrypted bytes are not passed to the logger; only the fact that the call
            // completed is recorded.
            jniLogger.logCallResult();
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public long getEncryptBufferSharedKeyLength(long len) throws SpcException {
        jniLogger.logCall("getEncryptBufferSharedKeyLength(long)", len);
        try {
            long r = wrp.getEncryptBufferSharedKeyLength(len);
            // Unlike getEncryptBufferRsaLength, the computed length is not passed to the logger
            // here.
            jniLogger.logCallResult();
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] encryptBufferSharedKey(byte[] plain, String sharedKey) throws SpcException {
        // sharedKeyToLog runs before the try block, so a null key throws NullPointerException
        // before logging or delegation, and no exception is logged for it.
        jniLogger.logCall("encryptBufferSharedKey(byte[], String)", plain, sharedKeyToLog(sharedKey));
        try {
            byte[] r = wrp.encryptBufferSharedKey(plain, sharedKey);
            jniLogger.logCallResult();
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    public byte[] decryptBufferSharedKey(byte[] encrypted, String sharedKey) throws SpcException {
        jniLogger.logCall("decryptBufferSharedKey(byte[], String)", encrypted, sharedKeyToLog(sharedKey));
        try {
            byte[] r = wrp.decryptBufferSharedKey(encrypted, sharedKey);
            jniLogger.logCallResult();
            return r;
        } catch (Throwable t) {
            jniLogger.logCallException(t);
            throw t;
        }
    }

    // Masks the key with one '*' per character
    private String sharedKeyToLog(String sharedKey) {
        // new char[n] starts as n '\0' characters, and each is replaced with '*', so a key "abc"
        // becomes "***" and an empty key gives "".
        final String emptyStr = new String(new char[sharedKey.length()]).replace('\0', '*');
        return emptyStr;
    }
}
