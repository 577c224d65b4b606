/*
 * Stands in for the native cloud library (spc-wrapper) behind
 * com.cyvatro.android.spc.api.impl.SpcJniApiImpl, which this build cannot have.
 * It is a sign-in stand-in, not a cloud: it keeps a small account registry for the life of the
 * process (what a server would hold), filled by the project's own SpcManager.registerAccount.
 * A registered account can connect: the token is checked against the stored one, and on success
 * the secure value user_id is stored through the init callback, as the real library does.
 * Per account it also keeps what the owner sets on the account portal (static calls, for runs and
 * tests): two-factor authentication (a time-based code or a mailed bypass code gives the key),
 * device authorization (a new device connects with a mailed PIN), a master password changed on
 * another device (the stored crp token wrapped with the new password), and one cloud database
 * file (uploadCloudDatabase, an upload from another device of that account), which synchronize in
 * mode 1 (download) hands to the app through the app's sync callback. The last code mailed to an
 * account is read through mailbox(email).
 * The licence is always the free one (never a key, never a paid state). Calls that need the real
 * server's data fail with the "no connection" code.
 */
package com.cyvatro.stubs.shadows;

import android.text.TextUtils;
import android.util.Patterns;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spc.account.SpLicType;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApi;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.cyvatro.android.spc.api.ifc.SpcSyncCallback;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;
import com.cyvatro.android.spc.api.impl.SpcJniApiImpl;

import com.google.common.io.BaseEncoding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Implements(value = SpcJniApiImpl.class, isInAndroidSdk = false)
public class ShadowSpcJniApiImpl {

    /** The secure value the real library stores on connect; the unlock flow reads it back. */
    private static final String USER_ID = "user_id";

    private static final class Account {
        final String email;
        final String uid;
        byte[] crpToken;
        /** Two-factor authentication: the secret key (Base32) while it is on, else null. */
        String tfaKey;
        String bypassCode;
        boolean deviceAuthorizationRequired;
        boolean deviceAuthorized;
        String devicePin;
        /** The last code mailed to the owner. */
        String mail;

        Account(String email, String uid, byte[] crpToken) {
            this.email = email;
            this.uid = uid;
            this.crpToken = crpToken.clone();
        }
    }

    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    /** The cloud database file of each account, keyed like accounts. */
    private static final Map<String, byte[]> cloudDatabases = new HashMap<>();
    private static Account connected;
    private static SpcJniApiInitCallback initCallback;

    @Resetter
    public static void reset() {
        synchronized (lock) {
            accounts.clear();
            cloudDatabases.clear();
            connected = null;
            initCallback = null;
        }
    }

    private static SpcException noConnection() {
        return new SpcException(5, "Connection is not available", 9103);
    }

    private static SpcException noAccount() {
        return new SpcException(2, "No account");
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** Unknown e-mail: server code 1006, which the connect screens show on the e-mail field. */
    private static Account account(String email) throws SpcException {
        Account account = TextUtils.isEmpty(email) ? null : accounts.get(key(email));
        if (account == null) {
            throw new SpcException(4, "Account does not exist", 1006);
        }
        return account;
    }

    /** Wrong token: not authorized, server code 1001 (wrong master password). */
    private static void connect(Account account, String token) throws SpcException {
        if (!account.uid.equals(token)) {
            throw new SpcException(8, "Invalid credentials", 1001);
        }
        connected = account;
        if (initCallback != null) {
            initCallback.setSecureValue(USER_ID, account.email);
        }
    }

    /**
     * A new device of an account that requires device authorization connects only with the PIN
     * mailed to the owner: an empty PIN mails one (4002), a wrong one is an invalid code (4003).
     */
    private static void authorizeDevice(Account account, String pin) throws SpcException {
        if (!account.deviceAuthorizationRequired || account.deviceAuthorized) {
            return;
        }
        if (TextUtils.isEmpty(pin)) {
            account.devicePin = account.mail = digits(5);
            throw new SpcException(4, "Device authorization required", 4002);
        }
        if (!pin.equals(account.devicePin)) {
            throw new SpcException(4, "Invalid verification code", 4003);
        }
        account.devicePin = null;
        account.deviceAuthorized = true;
    }

    /** The connected account with two-factor authentication on (5003 when it is off). */
    private static Account tfaAccount() throws SpcException {
        if (connected == null) {
            throw noAccount();
        }
        if (connected.tfaKey == null) {
            throw new SpcException(4, "Two-factor authentication is not enabled", 5003);
        }
        return connected;
    }

    /** RFC 6238: HMAC-SHA1 of the 30-second step, 6 digits. */
    private static String timeBasedCode(String key, long step) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(BaseEncoding.base32().decode(key), "HmacSHA1"));
            final byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            final int offset = hash[hash.length - 1] & 0xf;
            return String.format(Locale.ROOT, "%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(int count) {
        final StringBuilder digits = new StringBuilder();
        while (digits.length() < count) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    // The account portal and the owner's mailbox (static calls for runs and tests)

    /** Turns two-factor authentication on; gives the secret key the owner scans into an authenticator. */
    public static String turnOnTfa(String email) throws SpcException {
        synchronized (lock) {
            final byte[] secret = new byte[20];
            random.nextBytes(secret);
            return account(email).tfaKey = BaseEncoding.base32().omitPadding().encode(secret);
        }
    }

    /** New devices of the account connect only with a PIN mailed to the owner. */
    public static void requireDeviceAuthorization(String email) throws SpcException {
        synchronized (lock) {
            account(email).deviceAuthorizationRequired = true;
        }
    }

    /**
     * The master password changed on another device: the stored crp token is the account's token
     * wrapped with the new password by the app's own SpcManager code, as the other device did.
     */
    public static void changeMasterPassword(String email, String newPassword) throws SpcException {
        synchronized (lock) {
            final Account account = account(email);
            account.crpToken = ReflectionHelpers.callInstanceMethod(CyvaTroApp.getAppContext().appComponent.getSpcManager(),
                    "token2CrpToken", ReflectionHelpers.ClassParameter.from(String.class, account.uid),
                    ReflectionHelpers.ClassParameter.from(String.class, account.email),
                    ReflectionHelpers.ClassParameter.from(String.class, newPassword));
        }
    }

    /** The last code mailed to the account's owner (device PIN or TFA bypass code), or null. */
    public static String mailbox(String email) throws SpcException {
        synchronized (lock) {
            return account(email).mail;
        }
    }

    /**
     * Stands for an upload from another device of a registered account: the given database file
     * becomes the account's cloud database.
     */
    public static void uploadCloudDatabase(String email, File database) throws IOException {
        byte[] data = Files.readAllBytes(database.toPath());
        synchronized (lock) {
            if (TextUtils.isEmpty(email) || !accounts.containsKey(key(email))) {
                throw new IllegalArgumentException("Account does not exist: " + email);
            }
            cloudDatabases.put(key(email), data);
        }
    }

    // Library set-up

    @Implementation
    protected void spcInitialize(JniLoggingCallback jniLoggingCallback, SpcJniApiInitCallback jniApiInitCallback,
            CryptoToolsJniCallback cryptoToolsJniCallback, TransportToolsJniCallback transportToolsJniCallback) throws SpcException {
        synchronized (lock) {
            initCallback = jniApiInitCallback;
        }
    }

    @Implementation
    protected void spcFinalize() throws SpcException {
        synchronized (lock) {
            initCallback = null;
        }
    }

    /** There is no server to point at. */
    @Implementation
    protected void setServerName(String dns) throws SpcException {
    }

    @Implementation
    protected SpcJniApi.GetLastStatusCont getLastStatus() throws SpcException {
        return new SpcJniApi.GetLastStatusCont(0, "");
    }

    // Account registry and sign-in

    @Implementation
    protected void registerAccountV2(String email, String uid, byte[] crpToken) throws SpcException {
        synchronized (lock) {
            if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()
                    || TextUtils.isEmpty(uid) || crpToken == null) {
                throw new SpcException(3, "Invalid account data");
            }
            if (accounts.containsKey(key(email))) {
                throw new SpcException(3, "Account already exists");
            }
            accounts.put(key(email), new Account(email.trim(), uid, crpToken));
        }
    }

    @Implementation
    protected boolean userAccountExists(String email) throws SpcException {
        synchronized (lock) {
            return !TextUtils.isEmpty(email) && accounts.containsKey(key(email));
        }
    }

    /** Only a new device's request (createIfNotExists) needs device authorization; a reconnect never does. */
    @Implementation
    protected byte[] getCrpToken(String email, String pin, boolean createIfNotExists) throws SpcException {
        synchronized (lock) {
            final Account account = account(email);
            if (createIfNotExists) {
                authorizeDevice(account, pin);
            }
            return account.crpToken.clone();
        }
    }

    /**
     * SpcManager.updateTokens passes the connected account's token where the declaration names the
     * login; either identifies the account. Only the connected account may replace its crp token.
     */
    @Implementation
    protected void putCrpToken(String loginOrToken, byte[] crpToken, XString masterPassword) throws SpcException {
        synchronized (lock) {
            if (connected == null) {
                throw noAccount();
            }
            if (crpToken == null || !(connected.uid.equals(loginOrToken)
                    || (loginOrToken != null && key(connected.email).equals(key(loginOrToken))))) {
                throw new SpcException(3, "Invalid crp token data");
            }
            connected.crpToken = crpToken.clone();
        }
    }

    @Implementation
    protected void connectAccount(String email, String token, String pin) throws SpcException {
        synchronized (lock) {
            final Account account = account(email);
            authorizeDevice(account, pin);
            connect(account, token);
        }
    }

    @Implementation
    protected boolean checkAuthCredentials(String token) throws SpcException {
        synchronized (lock) {
            if (token == null) {
                return false;
            }
            for (Account account : accounts.values()) {
                if (account.uid.equals(token)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Implementation
    protected void setAuthCredentials(String email, String token) throws SpcException {
        synchronized (lock) {
            connect(account(email), token);
        }
    }

    @Implementation
    protected SpcJniApi.GetAuthCredentialsCont getAuthCredentials() throws SpcException {
        synchronized (lock) {
            if (connected == null) {
                throw noAccount();
            }
            return new SpcJniApi.GetAuthCredentialsCont(connected.email, connected.uid);
        }
    }

    @Implementation
    protected void disconnectAccount() throws SpcException {
        synchronized (lock) {
            if (connected == null) {
                throw noAccount();
            }
            connected = null;
        }
    }

    @Implementation
    protected void homeCall() throws SpcException {
    }

    /** Whether the connected account has a cloud database. */
    @Implementation
    protected boolean cloudDatabaseExists() throws SpcException {
        synchronized (lock) {
            return connected != null && cloudDatabases.containsKey(key(connected.email));
        }
    }

    // Licence: always the free one

    @Implementation
    protected String getLicenseType() throws SpcException {
        return SpLicType.FREE.toString();
    }

    @Implementation
    protected long getSubscriptionExpDate() throws SpcException {
        return 0;
    }

    @Implementation
    protected int GetGracePeriod() throws SpcException {
        return 0;
    }

    @Implementation
    protected int GetAutobillingStatus() throws SpcException {
        return 0;
    }

    @Implementation
    protected boolean IsTeam() throws SpcException {
        return false;
    }

    @Implementation
    protected boolean IsTeamAdmin() throws SpcException {
        return false;
    }

    @Implementation
    protected void activateSubscription(String transactionId) throws SpcException {
        throw new SpcException(6, "Subscription activation refused");
    }

    @Implementation
    protected boolean activateLifetimeSubscription(String userId) throws SpcException {
        return false;
    }

    // TFA: as the owner set it on the portal

    /** 1 (on) for a connected account with two-factor authentication, else 0. */
    @Implementation
    protected int getTfaStatus() throws SpcException {
        synchronized (lock) {
            return connected != null && connected.tfaKey != null ? 1 : 0;
        }
    }

    /** The key, for the time-based code (this or the previous step) or the last mailed bypass code. */
    @Implementation
    protected String getTfaKey(String input) throws SpcException {
        synchronized (lock) {
            final Account account = tfaAccount();
            final long step = System.currentTimeMillis() / 30000;
            if (!TextUtils.isEmpty(input) && (input.equals(account.bypassCode)
                    || input.equals(timeBasedCode(account.tfaKey, step)) || input.equals(timeBasedCode(account.tfaKey, step - 1)))) {
                return account.tfaKey;
            }
            throw new SpcException(4, "Invalid two-factor code", 5004);
        }
    }

    @Implementation
    protected void pairTfa(String activationCode, String tfaCode) throws SpcException {
        throw noConnection();
    }

    /** Mails a new bypass code to the owner. */
    @Implementation
    protected void sendTfaBypassCode() throws SpcException {
        synchronized (lock) {
            final Account account = tfaAccount();
            account.bypassCode = account.mail = digits(10);
        }
    }

    @Implementation
    protected String getTfaProvider() throws SpcException {
        throw noConnection();
    }

    @Implementation
    protected String setTfaStatus(int tfaStatus, String cellNumber, int screenSize) throws SpcException {
        throw noConnection();
    }

    @Implementation
    protected String getQRCode(String pairingKey) throws SpcException {
        throw noConnection();
    }

    // Local helpers

    @Implementation
    protected boolean isEmail(String string) throws SpcException {
        return !TextUtils.isEmpty(string) && Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    @Implementation
    protected String getURLWithParameters(String url, String parameters) throws SpcException {
        return url;
    }

    /** 1 (connected) while an account is connected, else 0. */
    @Implementation
    protected int getConnectionStatus() throws SpcException {
        synchronized (lock) {
            return connected != null ? 1 : 0;
        }
    }

    // Server data: no connection

    @Implementation
    protected void uaUpgrade2(String email, String newRwpHash, String oldRwpHash, String crpToken, byte[] params) throws SpcException {
        throw noConnection();
    }

    /**
     * Mode 1 (download) of the connected account's cloud database: the app hands out a file
     * (acquireDb), the cloud database is written into it, and the app takes it back as changed
     * (releaseDb), which replaces its local database. The callbacks run outside the lock.
     */
    @Implementation
    protected void synchronize(int syncMode, SpcSyncCallback jniApiSyncCallback) throws SpcException {
        byte[] cloudDatabase;
        synchronized (lock) {
            cloudDatabase = connected == null ? null : cloudDatabases.get(key(connected.email));
        }
        if (syncMode != 1 || cloudDatabase == null) {
            throw noConnection();
        }
        String fileName = jniApiSyncCallback.acquireDb().getFileName();
        try {
            Files.write(new File(fileName).toPath(), cloudDatabase);
        } catch (IOException e) {
            throw new SpcException(6, "Could not write the downloaded database");
        }
        jniApiSyncCallback.releaseDb(SpcSyncCallback.UPDATE_MODE_REPLACE, fileName);
    }

    @Implementation
    protected SpcJniApi.CheckForUpdateExCont checkForUpdatesEx(String clientVersion, String platform) throws SpcException {
        throw noConnection();
    }

    @Implementation
    protected void reportError(String xml) throws SpcException {
        throw noConnection();
    }

    @Implementation
    protected String getAltEmail() throws SpcException {
        throw noConnection();
    }

    @Implementation
    protected void setAltEmail(String altEmail) throws SpcException {
        throw noConnection();
    }

    // Local sync: no peer is reachable

    @Implementation
    protected void localSyncSetPreferredDiscoveryPort(int port) throws SpcException {
    }

    @Implementation
    protected int[] localSyncGetDiscoveryPorts() throws SpcException {
        return new int[0];
    }

    @Implementation
    protected void localSyncProcessMessage(String senderIP, String messageBase64, SpcSyncCallback jniApiSyncCallback) throws SpcException {
        throw new SpcException(6, "Peer not reachable", 9154);
    }

    @Implementation
    protected void localSyncSynchronize(String deviceId, SpcSyncCallback jniApiSyncCallback) throws SpcException {
        throw new SpcException(6, "Peer not reachable", 9154);
    }

    @Implementation
    protected void localSyncResetPin(String deviceId) throws SpcException {
    }
}
