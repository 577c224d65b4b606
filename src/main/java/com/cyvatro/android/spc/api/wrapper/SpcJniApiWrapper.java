package com.cyvatro.android.spc.api.wrapper;

import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApi;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.cyvatro.android.spc.api.ifc.SpcSyncCallback;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;

/**
 * SPC API wrapper
 */
public class SpcJniApiWrapper implements SpcJniApi {

    /**
     * Static, so it is shared by every wrapper instance. While it is false, its initial value, the
     * post-call checkLastStatus step is skipped everywhere except the three sync methods, which
     * check unconditionally. It is not volatile, so a change made on one thread may not be seen
     * promptly by calls on other threads.
     */
    public static boolean FIXME = false;

    /**
     * The delegate that does the real work. Every overridden method forwards to it with the same
     * arguments, in the same order, and returns its result unchanged.
     */
    public final SpcJniApi wrp;

    /**
     * Supplied by the caller, unlike in SpcSyncCallbackWrapper, which builds its own. It receives
     * every call, result and exception entry, and it must be non-null because the constructor logs
     * through it at once.
     */
    public final JniLogger jniLogger;

    /**
     * Neither argument is checked. A null jniLogger throws NullPointerException here, while a null
     * wrp fails only on the first forwarded call, inside that method's try block, where the
     * exception is logged and rethrown.
     */
    public SpcJniApiWrapper(SpcJniApi wrp, JniLogger jniLogger) {
        this.jniLogger = jniLogger;
        this.wrp = wrp;
        jniLogger.logMsg("SpcJniApiImplWrapper created");
    }

    /**
     * Turns a failure recorded by the delegate into an exception: it asks getLastStatus for the
     * status, and a nonzero error code becomes SpcException(6, message, code). If getLastStatus
     * itself throws, that exception is swallowed, lastStatus stays null and the method returns
     * normally. Example: a status with code 0 passes silently, while code 12 with message
     * "timeout" yields SpcException(6, "timeout", 12).
     */
    private void checkLastStatus() throws SpcException {
        GetLastStatusCont lastStatus = null;
        try {
            // getLastStatus is synchronized on this same wrapper. The calling methods already hold
            // that monitor, and Java monitors are reentrant, so the nested call does not block. It
            // also writes its own call and result entries, which land between the caller's call
            // entry and its result entry.
            lastStatus = getLastStatus();
        }catch (SpcException se){
            // bypass
        }
        if ((lastStatus != null) && (lastStatus.getErrorCode() != 0)) {
            // Thrown inside the caller's try block, so the caller's catch clause logs it as that
            // call's exception before it propagates.
            throw new SpcException(6, lastStatus.getErrorMessage(), lastStatus.getErrorCode());
        }
    }

    /**
     * Not synchronized, so it can run while another thread is inside a synchronized call on the
     * same wrapper. It also logs no result entry, so a successful call leaves only the call entry.
     */
    @Override
    public boolean isEmail(String s) throws SpcException {
        jniLogger.logCall("isEmail(String)", s);
        try {
            return wrp.isEmail(s);
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            // Rethrowing a caught Throwable compiles without widening the throws clause because of
            // Java's precise rethrow. Here ex can only be SpcException or an unchecked exception,
            // and the caller receives the original object with its stack trace.
            throw ex;
        }
    }

    @Override
    public synchronized void registerAccountV2(String username, String pin, byte[] payload)
            throws SpcException {

        // The pin is masked with JniLogger.anon and the payload is logged only as "*", so neither
        // appears in the log; the username is logged as given.
        jniLogger.logCall("registerAccountV2(String, String, byte[])",
                username, JniLogger.anon(pin), "*");
        try {
            wrp.registerAccountV2(username, pin, payload);
            if (FIXME) {
                checkLastStatus();
            }
            // Reached only after the delegate and any status check have completed without
            // throwing, so a result entry marks a call that returned normally.
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void connectAccount(String username, String pin, String url)
            throws SpcException {

        // The url is logged as "*" and the pin is masked, so of the three arguments only the
        // username appears in plain form.
        jniLogger.logCall("connectAccount(String, String, String)",
                username, JniLogger.anon(pin), "*");
        try {
            wrp.connectAccount(username, pin, url);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized boolean userAccountExists(String username)
            throws SpcException {

        jniLogger.logCall("userAccountExists(String)",
                username);
        try {
            boolean exists = wrp.userAccountExists(username);
            if (FIXME) {
                checkLastStatus();
            }
            // Primitive results are logged as they are, then returned.
            jniLogger.logCallResult(exists);
            return exists;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized int getConnectionStatus() throws SpcException {

        // No arguments, so only the label is logged; the int status is logged and returned
        // unchanged.
        jniLogger.logCall("getConnectionStatus()");
        try {
            int ret = wrp.getConnectionStatus();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(ret);
            return ret;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized boolean cloudDatabaseExists() throws SpcException {

        jniLogger.logCall("cloudDatabaseExists()");
        try {
            boolean exists = wrp.cloudDatabaseExists();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(exists);
            return exists;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void  synchronize(
            int syncMode,
            SpcSyncCallback spcSyncCallback)
            throws SpcException {

        // The sync mode and the callback object are both handed to the logger; the callback is
        // also forwarded untouched to the delegate.
        jniLogger.logCall("synchronize(int, SpcAgentSyncCallback)",
                syncMode, spcSyncCallback);
        try {
            wrp.synchronize(syncMode, spcSyncCallback);
            checkLastStatus();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void localSyncProcessMessage(
            String message,
            String remoteName,
            SpcSyncCallback spcSyncCallback)
            throws SpcException {

        // Only message and remoteName are logged; the callback is forwarded but left out of the
        // log entry.
        jniLogger.logCall("localSyncProcessMessage(String, String)",
                message, remoteName);
        try {
            wrp.localSyncProcessMessage(message, remoteName, spcSyncCallback);
            // The same unconditional status check as in synchronize, so a sync failure recorded by
            // the delegate surfaces as an exception here as well.
            checkLastStatus();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void  localSyncSynchronize(
            String peerName,
            SpcSyncCallback spcSyncCallback)
            throws SpcException {

        jniLogger.logCall("localSyncSynchronize(String, SpcAgentSyncCallback)",
                peerName, spcSyncCallback);
        try {
            wrp.localSyncSynchronize(peerName, spcSyncCallback);
            // Unconditional status check, as in the other two sync entry points.
            checkLastStatus();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized byte[] getCrpToken(String username, String pin, boolean dbExists)
            throws SpcException {

        // The pin is masked, while username and the dbExists flag are logged in plain form.
        jniLogger.logCall("getCrpToken(String, String, boolean)",
                username, JniLogger.anon(pin), dbExists);
        try {
            byte[] crpToken = wrp.getCrpToken(username, pin, dbExists);
            if (FIXME) {
                checkLastStatus();
            }
            // The token bytes never reach the log. Only "null" or "*" is recorded, which shows
            // whether a token came back without exposing its contents, and the array is returned
            // unchanged.
            jniLogger.logCallResult(crpToken == null ? "null" : "*");
            return crpToken;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void putCrpToken(String name, byte[] bytes, XString password)
            throws SpcException {

        // password.toString() runs while the log arguments are built, before the try block. A null
        // password therefore throws NullPointerException without passing through logCallException
        // and without reaching the delegate. The name is masked as well, and the bytes appear only
        // as "null" or "*".
        jniLogger.logCall("putCrpToken(String, byte[], XString)",
                JniLogger.anon(name), bytes == null ? "null" : "*", JniLogger.anon(password.toString()));
        try {
            wrp.putCrpToken(name, bytes, password);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void uaUpgrade2(String userName, String password, String oldPassword, String hint, byte[] bytes)
            throws SpcException {

        // password, oldPassword and hint are all masked, userName is logged as given, and the byte
        // array is reduced to "null" or "*".
        jniLogger.logCall("uaUpgrade2(String, String,String,String, byte[])",
                userName, JniLogger.anon(password), JniLogger.anon(oldPassword), JniLogger.anon(hint), bytes == null ? "null" : "*" );
        try {
            wrp.uaUpgrade2(userName, password, oldPassword, hint, bytes);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void activateSubscription(String subscriptionCode) throws SpcException {
        // The subscription code is logged in plain form, not masked.
        jniLogger.logCall("activateSubscription", subscriptionCode);
        try {
            wrp.activateSubscription(subscriptionCode);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized GetAuthCredentialsCont getAuthCredentials() throws SpcException {
        jniLogger.logCall("getAuthCredentials()");
        try {
            GetAuthCredentialsCont result = wrp.getAuthCredentials();
            if (FIXME) {
                checkLastStatus();
            }
            // The whole credentials container goes to logCallResult. What reaches the log
            // therefore depends on JniLogger and on the container's own string form.
            jniLogger.logCallResult(result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void setAuthCredentials(String login, String password) throws SpcException {
        // The login is logged as given and the password is masked.
        jniLogger.logCall("setAuthCredentials(String,String)", login, JniLogger.anon(password));
        try {
            wrp.setAuthCredentials(login, password);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getAltEmail() throws SpcException {
        jniLogger.logCall("getAltEmail()");
        try {
            String rc = wrp.getAltEmail();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void setAltEmail(String email) throws SpcException {
        jniLogger.logCall("setAltEmail", email);
        try {
            wrp.setAltEmail(email);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized boolean activateLifetimeSubscription(String subscriptionCode) throws SpcException {
        // The code is logged in plain form, and the boolean outcome from the delegate is logged
        // and returned.
        jniLogger.logCall("activateLifetimeSubscription", subscriptionCode);
        try {
            boolean rc = wrp.activateLifetimeSubscription(subscriptionCode);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void setServerName(String serverName) throws SpcException {
        jniLogger.logCall("setServerNAme", serverName);
        try {
            wrp.setServerName(serverName);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized boolean checkAuthCredentials(String password) throws SpcException {
        // The single password argument is masked, and the boolean answer is logged in plain form.
        jniLogger.logCall("checkAuthCredentials", JniLogger.anon(password));
        try {
            boolean rc = wrp.checkAuthCredentials(password);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getLicenseType() throws SpcException {
        jniLogger.logCall("getLicenseType");
        try {
            // The license type string is logged as returned and passed back unchanged.
            String licType = wrp.getLicenseType();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(licType);
            return licType;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void localSyncSetPreferredDiscoveryPort(int port) throws SpcException {
        // The port number is logged and forwarded unchanged; this wrapper applies no range check.
        jniLogger.logCall("localSyncSetPreferredDiscoveryPort(int)", port);
        try {
            wrp.localSyncSetPreferredDiscoveryPort(port);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized int[] localSyncGetDiscoveryPorts() throws SpcException {
        jniLogger.logCall("localSyncGetDiscoveryPorts()");
        try {
            int[] ports = wrp.localSyncGetDiscoveryPorts();
            if (FIXME) {
                checkLastStatus();
            }
            // The ports array object goes to logCallResult and is then returned as the same
            // reference.
            jniLogger.logCallResult(ports);
            return ports;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized long getSubscriptionExpDate() throws SpcException {
        jniLogger.logCall("getSubscriptionExpDate()");
        try {
            // The long is passed through as the delegate returned it; this wrapper applies no unit
            // or time-zone conversion.
            long rc = wrp.getSubscriptionExpDate();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void localSyncResetPin(String pin) throws SpcException {
        // The pin is masked and no result is logged beyond the empty result entry.
        jniLogger.logCall("localSyncResetPin(String)", JniLogger.anon(pin));
        try {
            wrp.localSyncResetPin(pin);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getTfaKey(String pin) throws SpcException {
        jniLogger.logCall("getTfaKey(String)", JniLogger.anon(pin));
        try {
            String tfaKey = wrp.getTfaKey(pin);
            if (FIXME) {
                checkLastStatus();
            }
            // Both the pin argument and the returned key pass through JniLogger.anon, so the log
            // holds neither in plain form.
            jniLogger.logCallResult(JniLogger.anon(tfaKey));
            return tfaKey;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getTfaProvider() throws SpcException {
        jniLogger.logCall("getTfaProvider");
        try {
            // The provider string is logged as returned.
            String rc = wrp.getTfaProvider();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized int getTfaStatus() throws SpcException {
        jniLogger.logCall("getTfaStatus");
        try {
            int rc = wrp.getTfaStatus();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void pairTfa(String name, String hint) throws SpcException {
        // The name is logged plainly and the hint is masked.
        jniLogger.logCall("pairTfa", name, JniLogger.anon(hint));
        try {
            wrp.pairTfa(name, hint);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String setTfaStatus(int status, String code, int mode) throws SpcException {
        // status and mode are logged plainly, while the code argument and the returned key are
        // both masked.
        jniLogger.logCall("setTfaStatus", status, JniLogger.anon(code), mode);
        try {
            String tfaKey = wrp.setTfaStatus(status, code, mode);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(JniLogger.anon(tfaKey));
            return tfaKey;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getQRCode(String pin) throws SpcException {
        jniLogger.logCall("getQRCode", JniLogger.anon(pin));
        try {
            String qr = wrp.getQRCode(pin);
            if (FIXME) {
                checkLastStatus();
            }
            // The QR string is masked in the log but returned to the caller in full.
            jniLogger.logCallResult(JniLogger.anon(qr));
            return qr;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void sendTfaBypassCode() throws SpcException {
        jniLogger.logCall("sendTfaBypassCode");
        try {
            wrp.sendTfaBypassCode();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void reportError(String errorMessage) throws SpcException {
        // The error message is masked before logging, although it is not a credential.
        jniLogger.logCall("reportError", JniLogger.anon(errorMessage));
        try {
            wrp.reportError(errorMessage);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getURLWithParameters(String url, String params) throws SpcException {
        // Both url and params are logged in plain form, as is the built string that comes back.
        jniLogger.logCall("getURLWithParameters", url, params);
        try {
            String rc = wrp.getURLWithParameters(url, params);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized CheckForUpdateExCont checkForUpdatesEx(String version, String apid) throws SpcException {
        // The version and apid arguments and the returned container are all logged without
        // masking.
        jniLogger.logCall("checkForUpdatesEx", version, apid);
        try {
            CheckForUpdateExCont rc = wrp.checkForUpdatesEx(version, apid);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult(rc);
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void homeCall() throws SpcException {
        jniLogger.logCall("homeCall");
        try {
            wrp.homeCall();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void spcInitialize(
            JniLoggingCallback jniLoggingCallback,
            SpcJniApiInitCallback spcInitCallback,
            CryptoToolsJniCallback cryptoToolsJniCallback,
            TransportToolsJniCallback transportToolsJniCallback)
            throws SpcException {

        jniLogger.logCall(
                "spcInitialize( JniLoggingCallback, SpcJniApiInitCallback, CryptoToolsJniCallback," +
                        " TransportToolsJniCallback)",
                jniLoggingCallback,
                spcInitCallback,
                cryptoToolsJniCallback,
                transportToolsJniCallback);
        try {
            wrp.spcInitialize(
                    jniLoggingCallback,
                    spcInitCallback,
                    cryptoToolsJniCallback,
                    transportToolsJniCallback);
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void spcFinalize() throws SpcException {
        jniLogger.logCall("spcFinalize");
        try {
            wrp.spcFinalize();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * Has no status check of its own, so checkLastStatus does not recurse through it. When reached
     * through checkLastStatus, its entries appear inside those of the call being checked.
     */
    @Override
    public synchronized GetLastStatusCont getLastStatus() throws SpcException {
        jniLogger.logCall("getLastStatus()");
        try {
            GetLastStatusCont lastStatusCont = wrp.getLastStatus();
            jniLogger.logCallResult(lastStatusCont);
            return lastStatusCont;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void disconnectAccount() throws SpcException {
        jniLogger.logCall("disconnectAccount()");
        try {
            wrp.disconnectAccount();
            if (FIXME) {
                checkLastStatus();
            }
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * Like GetGracePeriod and GetAutobillingStatus below, it is not synchronized, never checks the
     * last status and logs no result entry. The log therefore shows only the call and any
     * exception.
     */
    @Override
    public boolean IsTeamAdmin() throws SpcException {
        jniLogger.logCall("IsTeamAdmin()");
        try {
            boolean rc = wrp.IsTeamAdmin();
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public int GetGracePeriod() throws SpcException {
        jniLogger.logCall("GetGracePeriod()");
        try {
            int rc = wrp.GetGracePeriod();
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public int GetAutobillingStatus() throws SpcException {
        jniLogger.logCall("GetAutobillingStatus()");
        try {
            int rc = wrp.GetAutobillingStatus();
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * Synchronized, unlike the three methods before it, but like them it logs no result entry and
     * never checks the last status.
     */
    @Override
    public synchronized boolean IsTeam() throws SpcException {
        jniLogger.logCall("isTeam");
        try {
            boolean rc = wrp.IsTeam();
            return rc;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

}
