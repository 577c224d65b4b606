/*
 * Declares the Java entry points into the SPC library, and every method reports failure as
 * SpcException. spcInitialize hands the implementation four callbacks (logging, init, crypto and
 * transport) that it can call back into. The rest covers account credentials and registration,
 * two-factor settings, subscriptions, cloud and local sync, and team and update queries. Where a
 * call must return several values together, it returns a small holder class whose fields are final
 * and readable either directly or through getters.
 */
package com.cyvatro.android.spc.api.ifc;

import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.jni.JniLoggingCallback;

public interface SpcJniApi {

    // Spc api

    public void spcInitialize(final JniLoggingCallback jniLoggingCallback,
                              final SpcJniApiInitCallback spcJniApiInitCallback,
                              final CryptoToolsJniCallback cryptoToolsJniCallback,
                              final TransportToolsJniCallback trasportToolsJniCallback) throws SpcException;

    public void spcFinalize() throws SpcException;

    public GetAuthCredentialsCont getAuthCredentials() throws SpcException;

    /**
     * Pairs the login and token that getAuthCredentials returns together; the argument order
     * matches setAuthCredentials.
     */
    public class GetAuthCredentialsCont {
        public final String login;
        public final String token;

        public GetAuthCredentialsCont(final String login, final String token) {
            this.login = login;
            this.token = token;
        }

        public String getLogin() {
            return login;
        }

        public String getToken() {
            return token;
        }
    }

    public void setAuthCredentials(final String login, final String token) throws SpcException;

    public void homeCall() throws SpcException;

    public String getURLWithParameters(final String url, final String jsonParameters) throws SpcException;

    public void registerAccountV2(final String login, final String password, final byte[] subData) throws SpcException;

    public boolean userAccountExists(final String login) throws SpcException;

    public boolean isEmail(final String username) throws SpcException;

    public String getQRCode(final String parameters) throws SpcException;

    /**
     * Returns the token as raw bytes, while uaUpgrade2 takes an original token as a String, so
     * callers convert between the two forms themselves.
     */
    public byte[] getCrpToken(final String login, final String rwpHash, final boolean createCrpFileIfNotExists) throws SpcException;

    public void putCrpToken(final String login, final byte[] crpToken, final XString mp) throws SpcException;

    public void uaUpgrade2(final String login,
                           final String newRwpHash,
                           final String oldRwpHash,
                           final String originalCrpToken,
                           final byte[] addInfo) throws SpcException;

    public boolean checkAuthCredentials(final String authToken) throws SpcException;

    public void connectAccount(final String masterPassword,
                               final String rwpHash,
                               final String suSoftwareCode) throws SpcException;

    public int getConnectionStatus() throws SpcException;

    public void disconnectAccount() throws SpcException;

    public void sendTfaBypassCode() throws SpcException;

    /**
     * The enable and coapOverUdpEnabled flags are passed as ints rather than booleans, and the
     * call returns a String result instead of void.
     */
    public String setTfaStatus(final int enable, final String suSoftwareCode, final int coapOverUdpEnabled) throws SpcException;

    public String getTfaProvider() throws SpcException;

    public int getTfaStatus() throws SpcException;

    public String getTfaKey(final String secretKey) throws SpcException;

    public void pairTfa(final String suSoftwareCode, final String key) throws SpcException;

    /**
     * Progress and results go to the supplied SpcSyncCallback; the history limit is passed through
     * as a plain int.
     */
    public void synchronize(final int synchronizeHistoryLimit, final SpcSyncCallback syncCallback) throws SpcException;

    public String getLicenseType() throws SpcException;

    public String getAltEmail() throws SpcException;

    public void setAltEmail(final String altEmail) throws SpcException;

    public void activateSubscription(final String giftKey) throws SpcException;

    public long getSubscriptionExpDate() throws SpcException;

    public boolean activateLifetimeSubscription(final String giftKey) throws SpcException;

    public int GetAutobillingStatus() throws SpcException;

    public int GetGracePeriod() throws SpcException;

    public void setServerName(final String serverName) throws SpcException;

    public boolean cloudDatabaseExists() throws SpcException;

    public GetLastStatusCont getLastStatus() throws SpcException;

    /**
     * Holder for getLastStatus, so the error code and its message are read back as one pair rather
     * than by two separate calls.
     */
    public class GetLastStatusCont {
        public final int errorCode;
        public final String errorMessage;

        public GetLastStatusCont(final int errorCode, final String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    public void reportError(final String message) throws SpcException;

    /* For local sync */
    public int[] localSyncGetDiscoveryPorts() throws SpcException;

    /**
     * Picks one of the ports reported by localSyncGetDiscoveryPorts. The local-sync calls below
     * identify the other device by a peerDeviceId string, and the two that take an SpcSyncCallback
     * report through it.
     */
    public void localSyncSetPreferredDiscoveryPort(final int discoveryPort) throws SpcException;

    public void localSyncProcessMessage(final String peerDeviceId, final String message, final SpcSyncCallback syncCallback) throws SpcException;

    public void localSyncSynchronize(final String peerDeviceId, final SpcSyncCallback syncCallback) throws SpcException;

    public void localSyncResetPin(final String peerDeviceId) throws SpcException;




    // Team api

    public boolean IsTeam() throws SpcException;

    /**
     * Like IsTeam, this answers only yes or no and carries no role detail.
     */
    public boolean IsTeamAdmin() throws SpcException;
    
    public CheckForUpdateExCont checkForUpdatesEx(final String deviceAgent, final String clientId) throws SpcException;

    /**
     * Holder for checkForUpdatesEx results: version, release notes and download link, set once in
     * the constructor and never changed.
     */
    public class CheckForUpdateExCont {
        public final String version;
        public final String releaseNotes;
        public final String downloadLink;

        public CheckForUpdateExCont(final String version, final String releaseNotes, final String downloadLink) {
            this.version = version;
            this.releaseNotes = releaseNotes;
            this.downloadLink = downloadLink;
        }

        public String getVersion() {
            return version;
        }

        public String getReleaseNotes() {
            return releaseNotes;
        }

        public String getDownloadLink() {
            return downloadLink;
        }
    }
}
