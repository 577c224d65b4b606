/*
 * Logging decorator for the init callback handed across JNI. Every method records the call through
 * a JniLogger and delegates to the wrapped callback with the original arguments. It then records
 * the result, or on failure records the exception and rethrows the same object, so the caller sees
 * unchanged behaviour. Passwords, tokens, secrets and key or pairing data go through
 * JniLogger.anon before logging, while the wrapped callback receives them as given. Native log
 * lines delivered through onJniLog go to the same logger.
 */
package com.cyvatro.android.spunlock.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;

public class SpUnlockJniApiInitCallbackWrapper
implements SpUnlockJniApiInitCallback, JniLoggingCallback {
    /**
     * Receives every call with the arguments unchanged; its results are passed back unmodified.
     */
    public final SpUnlockJniApiInitCallback wrp;
    /**
     * Created with a fixed tag per wrapper and shared by call tracing and onJniLog.
     */
    public final JniLogger jniLogger;

    public SpUnlockJniApiInitCallbackWrapper(SpUnlockJniApiInitCallback wrappedCallback) {
        this.wrp = wrappedCallback;
        jniLogger = new JniLogger("SPUnlock initCB");
    }

    @Override
    public void onJniLog(String line)
    {
        // Only logs; nothing is forwarded to the wrapped callback.
        jniLogger.onJniLog(line);
    }

    @Override
    public boolean getLocalTfaEnabled(boolean initState)
    {
        jniLogger.logCall("getLocalTfaEnabled(boolean)", initState);
        try {
            boolean ret = wrp.getLocalTfaEnabled(initState);
            jniLogger.logCallResult(ret);
            return ret;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            // Rethrowing a caught Throwable compiles here without a throws clause because Java's
            // precise rethrow knows the try block can only throw unchecked exceptions, so they
            // propagate as they are.
            throw e;
        }

    }

    @Override
    public boolean getCloudTfaEnabled(boolean cloudCatched)
            throws SpUnlockException
    {
        // The boolean argument and result are logged without anon.
        jniLogger.logCall("getCloudTfaEnabled(boolean)",
                cloudCatched);
        try {
            boolean ret = wrp.getCloudTfaEnabled(cloudCatched);
            jniLogger.logCallResult(ret);
            return ret;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            // Here precise rethrow also lets a SpUnlockException from wrp pass through as
            // declared.
            throw e;
        }
    }

    @Override
    public void unlockDatabase(String password)
            throws SpUnlockException
    {
        jniLogger.logCall("unlockDatabase(String)", JniLogger.anon(password));
        try {
            // The real password goes to wrp; only the log entry is anonymized.
            wrp.unlockDatabase(password);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void verifyDatabasePassword(String password)
            throws SpUnlockException
    {
        jniLogger.logCall("verifyDatabasePassword(String)", JniLogger.anon(password));
        try {
            wrp.verifyDatabasePassword(password);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void changeDatabasePassword(String oldPassword, String newPassword, boolean replaceSharedSecret)
            throws SpUnlockException
    {
        // Both passwords are anonymized; the replaceSharedSecret flag is logged plainly.
        jniLogger.logCall("changeDatabasePassword(String,String,boolean)",
                JniLogger.anon(oldPassword), JniLogger.anon(newPassword), replaceSharedSecret);
        try {
            wrp.changeDatabasePassword(oldPassword, newPassword, replaceSharedSecret);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void changeSpcPassword(String oldPassword, String newPassowrd)
            throws SpUnlockException
    {
        jniLogger.logCall("changeSpcPassword(String,String)", JniLogger.anon(oldPassword), JniLogger.anon(newPassowrd));
        try {
            wrp.changeSpcPassword(oldPassword, newPassowrd);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public String getSharedSecret(String currentShareSecret)
    {
        jniLogger.logCall("getSharedSecret", JniLogger.anon(currentShareSecret));
        try {
            String newSharedSecret;
            newSharedSecret =  wrp.getSharedSecret(currentShareSecret);
            // The returned secret is anonymized in the log too; the caller receives it unchanged.
            jniLogger.logCallResult(JniLogger.anon(newSharedSecret));
            return newSharedSecret;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public String performPairing(String pairingDataBody)
    {
        jniLogger.logCall("performPairing", JniLogger.anon(pairingDataBody));
        try {
            String pairingData;
            // Both the request body and the pairing data returned by wrp are anonymized in the
            // log.
            pairingData = wrp.performPairing(pairingDataBody);
            jniLogger.logCallResult(JniLogger.anon(pairingData));
            return pairingData;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public String getTfaKey(String masterPassword)
            throws SpUnlockException
    {
        jniLogger.logCall("getTfaKey", JniLogger.anon(masterPassword));
        try {
            String publicPrivateTfaData;
            // The master password goes in and the TFA data comes back; both are anonymized in the
            // log only.
            publicPrivateTfaData =  wrp.getTfaKey(masterPassword);
            jniLogger.logCallResult(JniLogger.anon(publicPrivateTfaData));
            return publicPrivateTfaData;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public String performUnpairing(String publicKeyHex)
    {
        jniLogger.logCall("performPairing", JniLogger.anon(publicKeyHex));
        try {
            String revokePairingData;
            // The public key hex and the returned revocation data are both anonymized in the log.
            revokePairingData = wrp.performUnpairing(publicKeyHex);
            jniLogger.logCallResult(JniLogger.anon(revokePairingData));
            return revokePairingData;
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void requestBypassCode()
            throws SpUnlockException
    {
        // With no arguments, only the method name is logged before delegating.
        jniLogger.logCall("requestBypassCode()");
        try {
            wrp.requestBypassCode();
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void lockDatabase()
    {
        jniLogger.logCall("lockDatabase");
        try {
            // Declares no checked exception, so only unchecked ones from wrp can be logged and
            // rethrown here.
            wrp.lockDatabase();
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void allowFixTfaStatus()
    {
        jniLogger.logCall("allowFixTfaStatus");
        try {
            // As in lockDatabase, only unchecked exceptions can reach the catch.
            wrp.allowFixTfaStatus();
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void authorizeSpc(String SpcConnectToken)
            throws SpUnlockException
    {
        jniLogger.logCall("authorizeSpc(String)", JniLogger.anon(SpcConnectToken));
        try {
            // The token is anonymized in the log and passed on unchanged.
            wrp.authorizeSpc(SpcConnectToken);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void authorizeCloud(String cloudToken)
            throws SpUnlockException
    {
        jniLogger.logCall("authorizeCloud(String)", JniLogger.anon(cloudToken));
        try {
            // As with authorizeSpc, the cloud token is passed on unchanged and logged anonymized.
            wrp.authorizeCloud(cloudToken);
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void unlock()
    {
        jniLogger.logCall("unlock()");
        try {
            // wrp.unlock() returns nothing, so logCallResult is called without a value.
            wrp.unlock();
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public String getCorrectDatabaseUnlockPassword()
            throws SpUnlockException
    {
        jniLogger.logCall("getCorrectDatabaseUnlockPassword()");
        try {
            String pwd = wrp.getCorrectDatabaseUnlockPassword();
            // The returned password is logged anonymized.
            jniLogger.logCallResult(JniLogger.anon(pwd));
            return pwd;
        }
        catch (SpUnlockException e) {
            // Only SpUnlockException is caught here; an unchecked exception from wrp propagates
            // without a logged exception entry.
            jniLogger.logCallException(e);
            throw e;
        }
    }

    @Override
    public void notifyMasterPasswordSuccessfullyChanged()
    {
        jniLogger.logCall("notifyMasterPasswordSuccessfullyChnaged()");
        try {
            // Same log, delegate and rethrow pattern as the other void methods.
            wrp.notifyMasterPasswordSuccessfullyChanged();
            jniLogger.logCallResult();
        }
        catch (Throwable e) {
            jniLogger.logCallException(e);
            throw e;
        }
    }
}
