/*
 * Java binding to the native SPC library: every method is declared native, so its work runs in the
 * loaded native code and its errors arrive as SpcException thrown from there. spcInitialize hands
 * native code four callback objects, for logging, stored values and device data, crypto, and HTTP
 * transport, which native code can later call into. The sync entry points instead receive an
 * SpcSyncCallback with each call, through which native code reads, acquires, releases and merges
 * the database. The class has no Java fields, so it keeps no state of its own between calls.
 */
package com.cyvatro.android.spc.api.impl;

import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApi;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.cyvatro.android.spc.api.ifc.SpcSyncCallback;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;

public class SpcJniApiImpl implements SpcJniApi {

    @Override
    public native void spcInitialize(JniLoggingCallback jniLoggingCallback, SpcJniApiInitCallback jniApiInitCallback, CryptoToolsJniCallback cryptoToolsJniCallback, TransportToolsJniCallback transportToolsJniCallback) throws SpcException;

    @Override
    public native void spcFinalize() throws SpcException;

    @Override
    public native void setServerName(String dns) throws SpcException;

    @Override
    public native void homeCall() throws SpcException;

    @Override
    public native boolean cloudDatabaseExists() throws SpcException;

    @Override
    public native boolean userAccountExists(String email) throws SpcException;

    @Override
    public native boolean checkAuthCredentials(String sharedKeyBase64) throws SpcException;

    /**
     * The master key goes in as raw bytes and the token as an XString rather than a plain String.
     */
    @Override
    public native void putCrpToken(String email, byte[] masterKey, XString crpToken) throws SpcException;

    @Override
    public native void setAuthCredentials(String email, String sharedKeyBase64) throws SpcException;

    @Override
    public native GetAuthCredentialsCont getAuthCredentials() throws SpcException;

    @Override
    public native void connectAccount(String email, String masterPassword, String token) throws SpcException;

    @Override
    public native void disconnectAccount() throws SpcException;

    @Override
    public native boolean IsTeamAdmin() throws SpcException;

    @Override
    public native boolean IsTeam() throws SpcException;

    @Override
    public native int GetAutobillingStatus() throws SpcException;

    @Override
    public native int GetGracePeriod() throws SpcException;

    @Override
    public native boolean activateLifetimeSubscription(String userId) throws SpcException;

    @Override
    public native void activateSubscription(String transactionId) throws SpcException;

    @Override
    public native int getConnectionStatus() throws SpcException;

    /**
     * crpToken is a byte array here but a String in uaUpgrade2.
     */
    @Override
    public native void registerAccountV2(String activationCode, String token, byte[] crpToken) throws SpcException;

    @Override
    public native void uaUpgrade2(String activationCode, String password, String token, String crpToken, byte[] params) throws SpcException;

    @Override
    public native String getTfaKey(String cellNumber) throws SpcException;

    @Override
    public native void pairTfa(String activationCode, String tfaCode) throws SpcException;

    @Override
    public native void sendTfaBypassCode() throws SpcException;

    @Override
    public native int getTfaStatus() throws SpcException;

    @Override
    public native String getTfaProvider() throws SpcException;

    @Override
    public native String setTfaStatus(int tfaStatus, String cellNumber, int screenSize) throws SpcException;

    @Override
    public native String getQRCode(String pairingKey) throws SpcException;

    @Override
    public native String getURLWithParameters(String url, String pairingKey) throws SpcException;

    @Override
    public native String getLicenseType() throws SpcException;

    @Override
    public native long getSubscriptionExpDate() throws SpcException;

    /**
     * Client version and platform go in as strings; the result is a CheckForUpdateExCont filled in
     * by native code.
     */
    @Override
    public native CheckForUpdateExCont checkForUpdatesEx(String clientVersion, String platform) throws SpcException;

    @Override
    public native GetLastStatusCont getLastStatus() throws SpcException;

    @Override
    public native void reportError(String xml) throws SpcException;

    @Override
    public native boolean isEmail(String string) throws SpcException;

    @Override
    public native String getAltEmail() throws SpcException;

    @Override
    public native void setAltEmail(String altEmail) throws SpcException;

    @Override
    public native void localSyncSetPreferredDiscoveryPort(int port) throws SpcException;

    /**
     * Returns the discovery ports as a plain int array built natively.
     */
    @Override
    public native int[] localSyncGetDiscoveryPorts() throws SpcException;

    /**
     * Passes one received local-sync message, its sender address and base64 body, together with
     * the callback native code can use to read, acquire, release and merge the database.
     */
    @Override
    public native void localSyncProcessMessage(String senderIP, String messageBase64, SpcSyncCallback jniApiSyncCallback) throws SpcException;

    @Override
    public native void localSyncResetPin(String deviceId) throws SpcException;

    /**
     * Same callback contract as localSyncProcessMessage, but for a sync with the device named by
     * deviceId.
     */
    @Override
    public native void localSyncSynchronize(String deviceId, SpcSyncCallback jniApiSyncCallback) throws SpcException;

    @Override
    public native byte[] getCrpToken(String data, String email, boolean response) throws SpcException;

    /**
     * syncMode is passed through untouched as an int, alongside the callback that native code uses
     * for database access.
     */
    @Override
    public native void synchronize(int syncMode, SpcSyncCallback jniApiSyncCallback) throws SpcException;
}
