/*
 * Wraps the native SPC library in an injected singleton that starts the library on construction
 * and then handles account connection, registration, the "upgrade 2" token scheme,
 * synchronization, subscriptions and two-factor settings. Tokens held on the server in encrypted
 * form are decrypted and encrypted by crpToken2Token and token2CrpToken. Both use an AES key
 * derived with PBKDF2 from the master password and an MD5 salt of the lower-cased login. The flag
 * behind isUpgrade2 is shared state: the connect, register and upgrade methods set it, and a 1007
 * code from getCrpToken clears it. Many server calls first run uaUpgradeIfNeed, and codes 1002,
 * 4001 or 4002 seen by checkDeactivation wipe app data and restart.
 */
package com.cyvatro.android.spc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.SpEndpoints;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.enc.AesJavaProvider;
import com.cyvatro.android.core.enc.Pbkdf2AesKeyGenerator;
import com.cyvatro.android.core.enc.SpCryptoException;
import com.cyvatro.android.core.enc.SpCryptoInvalidKeyException;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.dbincompatible.IsDatabaseCompatibleResult;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AppUtils;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.spc.account.SpLicType;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spc.api.helpers.LocalSync;
import com.cyvatro.android.spc.api.helpers.MkTimeShift;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApi;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;
import com.cyvatro.android.spc.api.ifc.SpcSyncException;
import com.cyvatro.android.spc.api.ifc.TransportToolsJniCallback;
import com.cyvatro.android.spc.api.impl.CryptoToolsJniCallbackImpl;
import com.cyvatro.android.spc.api.impl.SpcJniApiImpl;
import com.cyvatro.android.spc.api.impl.SpcJniApiInitCallbackImpl;
import com.cyvatro.android.spc.api.impl.SpcSyncCallbackImplNoUnlockLib;
import com.cyvatro.android.spc.api.impl.TransportToolsJniCallbackImpl;
import com.cyvatro.android.spc.api.model.SpcAutobilling;
import com.cyvatro.android.spc.api.model.SpcConnectionStatus;
import com.cyvatro.android.spc.api.wrapper.CryptoToolsJniCallbackWrapper;
import com.cyvatro.android.spc.api.wrapper.SpcJniApiInitCallbackWrapper;
import com.cyvatro.android.spc.api.wrapper.SpcJniApiWrapper;
import com.cyvatro.android.spc.api.wrapper.SpcSyncCallbackWrapper;
import com.cyvatro.android.spc.api.wrapper.TransportToolsJniCallbackWrapper;
import com.cyvatro.localsync.discovery.Discovery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance is shared. defaultPref and appUtils are field-injected only after the constructor
 * returns, so the constructor must not use them; homeCall and onDeviceUnauthorized depend on them.
 */
@Singleton
public class SpcManager {

    @Inject public DefaultPref defaultPref;
    @Inject public AppUtils appUtils;

    /**
     * Used wherever no PIN applies; methods that receive a null PIN log the case and substitute
     * this value.
     */
    public static final String EMPTY_PIN = "";

    public final Application context;
    public final SpcJniApi spcJniApi;
    public final SecureValueManager secureValueManager;
    public final PublicValueManager publicValueManager;
    public final JniLogger jniLogger;
    public final CryptoToolsJniCallback cryptoToolsJniCallback;
    public final TransportToolsJniCallback transportToolsJniCallback;
    public final SpcJniApiInitCallback spcJniApiInitCallback;
    public final SettingsPref settingsPref;
    /**
     * Not final and assigned last in the constructor, after the native library has been
     * initialized.
     */
    public LocalSync localSync;
    /**
     * Fixed at false. If it were true, connectAccountFrw would skip trying the password as a
     * token, and uaUpgrade would ignore a token already stored on the server and always mint a new
     * one.
     */
    public final boolean ALWAYS_RENEW_TOKEN = false;

    @Inject
    public SpcManager(Application context, Device device,
      PublicValueManager publicValueManager, SecureValueManager secureValueManager,
      SettingsPref settingsPref) {
        this.context = context;
        this.settingsPref = settingsPref;
        jniLogger = new JniLogger("SPC");
        spcJniApi = new SpcJniApiWrapper(new SpcJniApiImpl(), jniLogger);
        this.secureValueManager = secureValueManager;
        this.publicValueManager = publicValueManager;
        // The init callback gets this manager while it is still being constructed, so it must not
        // depend on fields assigned later, such as localSync.
        spcJniApiInitCallback = new SpcJniApiInitCallbackWrapper(new SpcJniApiInitCallbackImpl(this, device));
        cryptoToolsJniCallback = new CryptoToolsJniCallbackWrapper(new CryptoToolsJniCallbackImpl());
        transportToolsJniCallback = new TransportToolsJniCallbackWrapper(new TransportToolsJniCallbackImpl());

        try {
            // Must come before setServerName and every other library call. Any SpcException here
            // becomes an unchecked SpUnexpectedStateException, so creating the singleton fails.
            spcJniApi.spcInitialize(jniLogger, spcJniApiInitCallback, cryptoToolsJniCallback, transportToolsJniCallback);
            final String serverName = context.getString(R.string.server_name);
            setServerName(serverName);
        } catch (SpcException e) {
            throw new SpUnexpectedStateException("could not init SPC lib");
        }

        localSync = new LocalSync();
    }

    /**
     * Runs a reconnect with no PIN. It returns 0 or one of the tolerated codes that
     * reconnectAccount passes through.
     */
    public int verifyReconnectAccount(String email, String masterPassword) throws SpcException {
        return reconnectAccount(email, masterPassword, EMPTY_PIN);
    }

    /**
     * Fetches the encrypted token, decrypts it with the master password, checks it against the
     * server and only then stores it as the credentials. Returns 0 on success, or 1004, 4005 or
     * 14001 as a value instead of throwing; any other code is rethrown.
     */
    public int reconnectAccount(String email, String masterPassword, String pin) throws SpcException {

        if (pin == null) {
            SpLog.logException(new RuntimeException("Passed NULL instead of empty" +
              " PIN"));
            pin = EMPTY_PIN;
        }

        int result = 0;
        byte[] crpToken;
        try {
            // Codes 1002, 4001 or 4002 clear app data and restart before the exception reaches
            // here. A 1007 code additionally clears the upgrade flag before rethrowing.
            crpToken = getCrpTokenWithDeactivationCheck(email, pin);
        } catch (SpcException e) {
            if (e.getLastSpcCode() == 1007) {
                settingsPref.setUaUpgrade2(false);
            }
            throw e;
        }
        // Throws SpcException code 6 if the password cannot decrypt the token, and an unchecked
        // exception if the login or password is empty.
        String token = crpToken2Token(crpToken, email, masterPassword);
        try {
            //try to restore generated GUID
            if (spcJniApi.checkAuthCredentials(token)) {
                spcJniApi.setAuthCredentials(email, token);
            } else {
                // This exception is caught by the switch just below, so it is returned or rethrown
                // by the same code rules as exceptions from the library.
                throw new SpcException(8, "Could not connect to account");
            }
        } catch (SpcException e) {
            switch (e.getLastSpcCode()) {
                case 1004:
                case 4005:
                case 14001:
                    result = e.getLastSpcCode();
                    break;
                default:
                    throw e;
            }
        }
        return result;
    }

    /**
     * Tries up to two connects. The first sends the master password itself as the token. The
     * second fetches the server's encrypted token, decrypts it, and connects with the result. Any
     * successful connect, and the tolerated codes 1004, 4005 and 14001, set the upgrade flag.
     * Empty login or password throws unchecked before any server call.
     */
    public int connectAccountFrw(String email, String masterPassword, String pin)
     throws SpcException {

        if (pin == null) {
            SpLog.logException(new RuntimeException("Passed NULL instead of empty" +
              " PIN"));
            pin = EMPTY_PIN;
        }
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(masterPassword)) {
            throw new SpUnexpectedStateException("Login or master password is empty");
        }

        int result = 0;

        // getRandomGUIDBytes gives the UTF-8 bytes of a 32-character hex UUID, so this attempt
        // runs only when the master password is exactly 32 characters long.
        if (!ALWAYS_RENEW_TOKEN && getRandomGUIDBytes() != null
          && masterPassword.length() == getRandomGUIDBytes().length) {
            try {
                spcJniApi.connectAccount(email, masterPassword, pin);
                if (!isUpgrade2()) {
                    settingsPref.setUaUpgrade2(true);
                }
                return result;
            } catch (SpcException e) {
                switch (e.getLastSpcCode()) {
                    case 1004:
                    case 4005:
                    case 14001:
                        if (!isUpgrade2()) {
                            settingsPref.setUaUpgrade2(true);
                        }
                        return e.getLastSpcCode();
                    //otherwise don't care about exceptions - proceed with creating of token
                }

                // Any other failure falls through to the token route while the account is not yet
                // upgraded. Once it is upgraded, the failure is final.
                if (isUpgrade2()) {
                    throw e;
                }
            }
        }

        byte[] tokenCrp;
        try {
            // Unlike reconnectAccount, this fetch does not go through the deactivation check, so a
            // deactivation code here is only rethrown.
            tokenCrp = spcJniApi.getCrpToken(email, pin, true);
        } catch (SpcException e) {
            if (e.getLastSpcCode() == 1007) {
                settingsPref.setUaUpgrade2(false);
            }
            throw e;
        }

        String token = crpToken2Token(tokenCrp, email, masterPassword);
        try {
            spcJniApi.connectAccount(email, token, pin);
            if (!isUpgrade2()) {
                settingsPref.setUaUpgrade2(true);
            }
        } catch (SpcException e) {
            switch (e.getLastSpcCode()) {
                case 1004:
                case 4005:
                case 14001:
                    if (!isUpgrade2()) {
                        settingsPref.setUaUpgrade2(true);
                    }
                    return e.getLastSpcCode();
                default:
                    throw e;
            }
        }

        return result;
    }

    /**
     * Fetches the encrypted token with the false flag. Every failure goes through
     * checkDeactivation, which always rethrows.
     */
    private byte[] getCrpTokenWithDeactivationCheck(String email, String pin) throws SpcException {
        try {
            return spcJniApi.getCrpToken(email, pin, false);
        } catch (SpcException e) {
            throw checkDeactivation(e);
        }
    }

    /**
     * Checks if device was deactivated. Rethrows exception after check.
     *
     * @param e exception to be checked
     * @return never returns normally; declared so callers can write {@code throw}
     */
    private SpcException checkDeactivation(SpcException e) throws SpcException {
        // Every exception passed in is logged, including ones that do not trigger the reset.
        SpLog.logException(e);

        switch (e.getLastSpcCode()) {
            case 1002:
            case 4001:
            case 4002:
                onDeviceUnauthorized(e);
                break;
        }

        // Always throws, so callers can write "throw checkDeactivation(e)" and keep the compiler's
        // flow analysis satisfied.
        throw e;
    }

    /**
     * Records the event, then has appUtils clear app data and restart. With NEW_TASK plus
     * CLEAR_TASK, MyDataActivity becomes the root of a fresh task, with no earlier activities
     * behind it.
     */
    private void onDeviceUnauthorized(SpcException e) {
        TrackersWrapper.trackDeviceUnauthorized(e);

        appUtils.clearApplicationDataAndRestart(
          new Intent(context, MyDataActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
              | Intent.FLAG_ACTIVITY_CLEAR_TASK), true);
    }

    /**
     * Re-encrypts the current plain token under a new master password and stores it with
     * putCrpToken, so later logins with that password can decrypt it. synchronize calls it when
     * the master password changed during a sync. If the upgrade attempt cannot set the flag, this
     * throws unchecked.
     */
    public void updateTokens(String masterPassword) throws SpcException {
        uaUpgradeIfNeed();
        if (!isUpgrade2()) {
            throw new SpUnexpectedStateException("Cannot update tokens for old " +
              "account version");
        }

        SpcJniApi.GetAuthCredentialsCont authCredentials = spcJniApi.getAuthCredentials();

        String token = authCredentials.getToken();
        String user = authCredentials.getLogin();
        byte[] crpTokenUpgrade2 = token2CrpToken(token, user, masterPassword);
        spcJniApi.putCrpToken(token, crpTokenUpgrade2, new XString(masterPassword));
    }

    public boolean isUpgrade2() {
        return settingsPref.isUaUpgrade2();
    }

    /**
     * Has two routes. If the server already holds an encrypted token, it is decrypted with the
     * master password and used to connect. Otherwise a new 32-character uid is encrypted and sent
     * with the old token through uaUpgrade2. Either route sets the upgrade flag on success.
     */
    public void uaUpgrade(String email, String token, String masterPassword, String pin)
     throws SpcException {

        if (pin == null) {
            SpLog.logException(new RuntimeException("Passed NULL instead of empty" +
              " PIN"));
            pin = EMPTY_PIN;
        }

        if (isUpgrade2()) {
            throw new SpUnexpectedStateException("Could not upgrade already upgraded" +
              " account");
        }

        byte[] crpToken = null;
        try {
            // A 1007 code is tolerated and leaves crpToken null, which selects the new-uid route
            // below. Any other code aborts the upgrade.
            crpToken = spcJniApi.getCrpToken(email, pin, true);
        } catch (SpcException e) {
            switch (e.getLastSpcCode()) {
                case 1007:
                    break;
                default:
                    throw e;
            }
        }

        if (!ALWAYS_RENEW_TOKEN && crpToken != null) {
            String newToken = crpToken2Token(crpToken, email, masterPassword);
            try {
                spcJniApi.connectAccount(email, newToken, pin);
                settingsPref.setUaUpgrade2(true);
            } catch (SpcException e) {
                // This set of tolerated codes also includes 14005, which the connect methods do
                // not tolerate. All of them still mark the account as upgraded.
                switch (e.getLastSpcCode()) {
                    case 1004:
                    case 4005:
                    case 14001:
                    case 14005:

                        settingsPref.setUaUpgrade2(true);
                        return;
                    default:
                        throw e;
                }
            }
            return;
        }

        String newUid = getRandomGUIDChars();
        byte[] newToken = token2CrpToken(newUid, email, masterPassword);

        spcJniApi.uaUpgrade2(email, token, pin, newUid, newToken);
        settingsPref.setUaUpgrade2(true);
    }

    /**
     * Tries the upgrade only when the flag is unset, credentials are in memory and the connection
     * reports CONNECTED; otherwise it logs why and returns. SpcExceptions from the status check or
     * the upgrade are logged and swallowed, so the caller's server call goes ahead either way.
     */
    private void uaUpgradeIfNeed() {
        SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();
        if (isUpgrade2()) {
            jniLogger.logMsg("upgrade Already upgraded");
            return;
        }

        if (spAppManager.getSpCredentials() == null) {
            jniLogger.logMsg("upgrade MP empty");
            return;
        }

        String masterPassword = spAppManager.getSpCredentials().getMasterPassword();
        try {
            if (getConnectionStatus() != SpcConnectionStatus.CONNECTED) {
                jniLogger.logMsg("upgrade Connection status  'not connected'");
                return;
            }
        } catch (SpcException e) {
            SpLog.logException(e);
            return;
        }
        try {
            SpcJniApi.GetAuthCredentialsCont authCredentials = spcJniApi.getAuthCredentials();
            // Uses the stored login and token with the in-memory master password and no PIN.
            uaUpgrade(authCredentials.getLogin(), authCredentials.getToken(), masterPassword, EMPTY_PIN);
        } catch (SpcException e) {
            SpLog.logException(e);
            jniLogger.logMsg("upgrade Cannot get Credentials");
        }
    }

    /**
     * Converts the library's day count to milliseconds. For example, 14 days gives 1,209,600,000.
     * Errors and non-positive results give 0, so callers can add the value without checking it.
     */
    private long getGracePeriod() {
        long gracePeriodMls;
        try {
            gracePeriodMls = TimeUnit.DAYS.toMillis(spcJniApi.GetGracePeriod());
        } catch (SpcException e) {
            SpLog.logException(e);
            return 0;
        }
        if (gracePeriodMls <= 0) {
            return 0;
        }
        return gracePeriodMls;
    }

    private long getSubscriptionExpDate() {
        try {
            // The library value is in seconds; multiplying by 1000L keeps the product in long
            // arithmetic.
            long subscriptionDate = spcJniApi.getSubscriptionExpDate() * 1000L;
            // A missing or non-positive date stays 0 and does not receive the time-shift
            // correction below.
            if (subscriptionDate <= 0) {
                return 0;
            }
            return subscriptionDate - MkTimeShift.mktimeFix();
        } catch (SpcException e) {
            SpLog.logException(e);
            return 0;
        }
    }
    /**
     * Blocks discovery visibility for the whole sync, and the finally block releases it on every
     * exit path. Returns 0, or one of the codes 9250 to 9253. Any other failure is wrapped with
     * the database-compatibility result that the callback recorded.
     */
    public int startLocalSyncSynchronize(Activity activity, String mode, SPDBManager db)
     throws SpcException {
        final Disposable disposable = Discovery.getInstance().blockVisibility();
        Discovery.show("startLocalSyncSynchronize: " + mode);
        IsDatabaseCompatibleResult compatibleResult = new IsDatabaseCompatibleResult();
        try {
            spcJniApi.localSyncSynchronize(mode, new SpcSyncCallbackWrapper(
              new SpcSyncCallbackImplNoUnlockLib(activity, db, null,
                compatibleResult)));
        } catch (SpcException e) {
            final int lastSpcCode = e.getLastSpcCode();
            switch (lastSpcCode) {
                case 9250:
                case 9251:
                case 9252:
                case 9253:
                    return lastSpcCode;
                default:
                    throw new SpcSyncException(e, compatibleResult.get());
            }
        } finally {
            disposable.dispose();
        }
        return 0;
    }

    /**
     * Runs the upgrade check first, then a cloud sync whose callback may receive a new master
     * password. Codes 9200 to 9203 are returned rather than thrown. Afterwards, a changed master
     * password on an upgraded account triggers updateTokens, so the server's encrypted token
     * follows the new password.
     */
    public int synchronize(Activity dialogContext, int timeout, SPDBManager db, XString newMasterPasswordXString)
     throws SpcException {
        int result = 0;
        final SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();
        uaUpgradeIfNeed();
        // Read before the sync so it can be compared with the value read afterwards. An empty
        // value on either side skips the token update.
        String oldMasterPassword = spAppManager.getSpCredentials().getMasterPassword();
        IsDatabaseCompatibleResult compatibleResult = new IsDatabaseCompatibleResult();
        try {
            spcJniApi.synchronize(timeout, new SpcSyncCallbackWrapper(
              new SpcSyncCallbackImplNoUnlockLib(dialogContext, db, newMasterPasswordXString,
                                                 compatibleResult)));
        } catch (SpcException e) {
            final int lastSpcCode = e.getLastSpcCode();
            switch (lastSpcCode) {
                case 9200:
                case 9201:
                case 9202:
                case 9203:
                    result = lastSpcCode;
                    break;
                default:
                    throw new SpcSyncException(e, compatibleResult.get());
            }
        }

        String newMasterPassword = spAppManager.getSpCredentials().getMasterPassword();
        if (!TextUtils.isEmpty(oldMasterPassword) && !TextUtils.isEmpty(newMasterPassword)) {
            if (isUpgrade2() && !oldMasterPassword.equals(newMasterPassword)) {
                updateTokens(newMasterPassword);
            }
        }
        // Second chance to upgrade, now that the sync may have updated the connection and
        // credentials.
        if (!isUpgrade2()) {
            uaUpgradeIfNeed();
        }
        return result;
    }

    /**
     * Disconnects in the library first, then clears five preference files, the cached AES keys and
     * the local database file. The result of the file delete is ignored, and the method returns 0
     * whenever disconnectAccount does not throw.
     */
    public int disconnectAccount() throws SpcException {
        spcJniApi.disconnectAccount();
        String[] sharedPreferencesNames = {
          "APP_STATE_VALUES",
          "TspPasswordGeneratorsSettings",
          "NAGSCREEN_PREF",
          "badges_preferences",
          "sticky_password_settings"
        };

        for (String preference : sharedPreferencesNames) {
            SharedPreferences sp =
              SharedPreferencesProvider.getCustomSharedPreferences(context, preference, Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }

        CyvaTroApp.getAppContext().getSpAppManager().getAesKeyCache().clear();

        //delete database file
        final File dbFile = new File(SPDBManager.getPath(context));
        dbFile.delete();

        return 0;
    }

    public boolean isEmail(String login) throws SpcException {
        return spcJniApi.isEmail(login);
    }

    /**
     * Creates a fresh 32-character uid as the token, encrypts it under the given password and
     * login, and registers both with registerAccountV2. New accounts start in the upgraded scheme.
     */
    public void registerAccount(String email, String password) throws SpcException {

        String newUid = getRandomGUIDChars();
        byte[] newToken = token2CrpToken(newUid, email, password);

        spcJniApi.registerAccountV2(email, newUid, newToken);
        if (!isUpgrade2()) {
            settingsPref.setUaUpgrade2(true);
        }
    }

    public boolean userAccountExists(String email) throws SpcException {
        return spcJniApi.userAccountExists(email);
    }

    public boolean cloudDatabaseExists() throws SpcException {
        uaUpgradeIfNeed();
        return spcJniApi.cloudDatabaseExists();
    }

    public SpcConnectionStatus getConnectionStatus() throws SpcException {
        return SpcConnectionStatus.fromInt(spcJniApi.getConnectionStatus());
    }

    /**
     * The sync callback is bound to the activity reported as started at call time. Every failure
     * is wrapped with the compatibility result; no codes are returned as values.
     */
    public void localSyncProcessMessage(String sspMessage, String ipAddress, SPDBManager db) throws SpcException {
        IsDatabaseCompatibleResult compatibleResult = new IsDatabaseCompatibleResult();
        try {
            spcJniApi.localSyncProcessMessage(sspMessage, ipAddress,
              new SpcSyncCallbackWrapper(new SpcSyncCallbackImplNoUnlockLib(
                CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext(), db, null,
                compatibleResult)));
        } catch (SpcException e) {
            throw new SpcSyncException(e, compatibleResult.get());
        }
    }

    /**
     * The upgrade attempt sits inside the try, but it swallows its own SpcExceptions. Only
     * activation failures reach the deactivation check.
     */
    public void activateSubscription(String transactionId) throws SpcException {
        try {
            uaUpgradeIfNeed();
            spcJniApi.activateSubscription(transactionId);
        } catch (SpcException e) {
            throw checkDeactivation(e);
        }
    }

    private SpcAutobilling getAutobillingStatus() throws SpcException {
        return SpcAutobilling.fromInt(spcJniApi.GetAutobillingStatus());
    }

    public boolean isTeam() throws SpcException {
        return spcJniApi.IsTeam();
    }

    private boolean isTeamAdmin() throws SpcException {
        return spcJniApi.IsTeamAdmin();
    }

    public SpcJniApi.GetAuthCredentialsCont getAuthCredentials() throws SpcException {
        return spcJniApi.getAuthCredentials();
    }

    public String getAltEmail() throws SpcException {
        return spcJniApi.getAltEmail();
    }

    public void setAltEmail(String email) throws SpcException {
        spcJniApi.setAltEmail(email);
    }

    public boolean activateLifetimeSubscription(String storeTransactionId)
      throws SpcException {
        uaUpgradeIfNeed();
        return spcJniApi.activateLifetimeSubscription(storeTransactionId);
    }

    /**
     * Updates the app's backend endpoint before the library, so the two agree only if the library
     * call succeeds.
     */
    public void setServerName(String serverName) throws SpcException {
        SpEndpoints.getInstance().setBackendEndpoint(serverName);
        spcJniApi.setServerName(serverName);
    }

    public String getLicenseType() throws SpcException {
        return spcJniApi.getLicenseType();
    }

    public void localSyncSetPreferredDiscoveryPort(short port) throws SpcException {
        spcJniApi.localSyncSetPreferredDiscoveryPort(port);
    }

    public int[] localSyncGetDiscoveryPorts() throws SpcException {
        return spcJniApi.localSyncGetDiscoveryPorts();
    }

    /**
     * The only two-factor call that runs the deactivation check, so codes 1002, 4001 or 4002 here
     * reset the app.
     */
    public String getTfaKey(String deviceId) throws SpcException {
        try {
            return spcJniApi.getTfaKey(deviceId);
        } catch (SpcException e) {
            throw checkDeactivation(e);
        }
    }

    public String getTfaProvider() throws SpcException {
        return spcJniApi.getTfaProvider();
    }

    public int getTfaStatus() throws SpcException {
        return spcJniApi.getTfaStatus();
    }

    public void pairTfa(String bypassCode, String tfaKey) throws SpcException {
        spcJniApi.pairTfa(bypassCode, tfaKey);
    }

    public String setTfaStatus(int status, String password, int timeout) throws SpcException {
        return spcJniApi.setTfaStatus(status, password, timeout);
    }

    public String getQRCode(String tfaKey) throws SpcException {
        return spcJniApi.getQRCode(tfaKey);
    }

    public void sendTfaBypassCode() throws SpcException {
        spcJniApi.sendTfaBypassCode();
    }

    public void reportError(String jsonLogs) throws SpcException {
        uaUpgradeIfNeed();
        spcJniApi.reportError(jsonLogs);
    }

    /**
     * Returns crp subscription expiration date including the grace period.
     *
     * @return calculated crp subscription expiration date in milliseconds since UNIX Epoch
     */
    private long calculateCrpSubscriptionExpirationDate() {
        // Sums two values that are each 0 on failure. For example, with no expiration date and a
        // 14-day grace period, the result is 1,209,600,000.
        final long exp = getSubscriptionExpDate();
        final long grace = getGracePeriod();
        return exp + grace;
    }

    public String getURLWithParameters(String idName, String langCode) throws SpcException {
        uaUpgradeIfNeed();
        return spcJniApi.getURLWithParameters(idName, langCode);
    }

    public SpcJniApi.CheckForUpdateExCont checkForUpdatesEx(String osName, String osVersion) throws SpcException {
        uaUpgradeIfNeed();
        return spcJniApi.checkForUpdatesEx(osName, osVersion);
    }

    /**
     * The timestamp is stored only after homeCall returns without throwing.
     */
    public void homeCall() throws SpcException {
        uaUpgradeIfNeed();
        spcJniApi.homeCall();
        defaultPref.setLastHomeCall(System.currentTimeMillis());
    }

    /**
     * Any SpcException while building the info is logged and reported as StickyAccountInfo.LOCKED,
     * so callers never see the error.
     */
    public StickyAccountInfo getStickyAccountInfo() {
        try {
            return parseStickyAccountInfo();
        } catch (SpcException e) {
            SpLog.logException(e);
            return StickyAccountInfo.LOCKED;
        }
    }

    public Observable<StickyAccountInfo> getStickyAccountInfoObservable() {
        // Emits once when subscribed, then again each time the Expiration or LicType key changes.
        // The startWith seed comes after observeOn, so its map runs on the subscribing thread,
        // while later keys are mapped on the computation scheduler. Every result is delivered on
        // the main thread.
        return publicValueManager.changedKeysObservable()
          .filter(key -> "Expiration".equals(key) ||
            "LicType".equals(key))
          .observeOn(Schedulers.computation())
          .startWith("initial value")
          .map(key -> getStickyAccountInfo())
          .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Collects the expiration with grace, login, license type, team flags and autobilling status.
     * Only the login lookup tolerates a failure: a return code of 2 leaves email null, while
     * errors from the other calls propagate.
     */
    private StickyAccountInfo parseStickyAccountInfo() throws SpcException {
        long expiration = calculateCrpSubscriptionExpirationDate();
        String email = null;
        try {
            email = getAuthCredentials().getLogin();
        } catch (SpcException e) {
            if (e.getSpcRet() != 2) {
                throw e;
            }
        }
        final SpLicType licType = SpLicType.fromString(getLicenseType());
        final boolean isTeam = isTeam();
        final boolean isTeamAdmin = isTeamAdmin();
        final SpcAutobilling autobillingStatus = getAutobillingStatus();

        return new StickyAccountInfo(email, licType, expiration, isTeam, isTeamAdmin,
                autobillingStatus);
    }

    public SpcJniApi.GetLastStatusCont getLastStatus() throws SpcException {
        return spcJniApi.getLastStatus();
    }

    public SecureValueManager getSecureValueManager() {
        return secureValueManager;
    }

    public PublicValueManager getPublicValueManager() {
        return publicValueManager;
    }

    public LocalSync getLocalSync() {
        return localSync;
    }

    /**
     * Returns null instead of throwing. getSalt and the length check in connectAccountFrw pass
     * this value on.
     */
    private byte[] getBytes(String value) {
        try {
            return value.getBytes(Charset.forName("UTF-8"));
        } catch (Exception e) {
            SpLog.logException(e);
            return null;
        }
    }

    private String getRandomGUIDChars() {
        // A UUID without dashes is 32 hex characters, which is 32 UTF-8 bytes.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private byte[] getRandomGUIDBytes() {
        return getBytes(UUID.randomUUID().toString().replace("-", ""));
    }

    /**
     * Rejects an empty login or password, or a null token, with an unchecked exception. Encryption
     * failures become SpcException code 6.
     */
    private byte[] token2CrpToken(String token, String login, String masterPassword) throws SpcException {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(masterPassword) ||
          token == null) {
            throw new SpUnexpectedStateException("cryptoToken2Token, unexpected" +
              " state login or master password not set");
        }

        try {
            return encryptData(login, masterPassword, token.getBytes(Charset.forName
              ("UTF-8")));
        } catch (SpCryptoException e) {
            SpLog.logException(e);
            throw new SpcException(6, "Could not get crpToken from token");
        }
    }

    /**
     * Inverse of token2CrpToken: the same login and password must be used, or the decryption
     * yields different bytes or fails with code 6.
     */
    private String crpToken2Token(byte[] crpToken, String login, String masterPassword) throws SpcException {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(masterPassword) ||
          crpToken == null) {
            throw new SpUnexpectedStateException("cryptoToken2Token, unexpected" +
              " state login or master password not set");
        }

        byte[] tokenBytes;
        try {
            tokenBytes = decryptData(login, masterPassword, crpToken);
        } catch (SpCryptoException e) {
            SpLog.logException(e);
            throw new SpcException(6, "Could not get token from crpToken");
        }

        try {
            return new String(tokenBytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            throw new SpcException(6, "Could not convert crpToken to token string");
        }
    }


    /**
     * MD5 gives 16 bytes of salt. Because the login is lower-cased first, logins differing only in
     * letter case derive the same key. Returns null on any failure.
     */
    private synchronized byte[] getSalt(String login) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(getBytes(login.toLowerCase(CyvaTroApp.getLocale())));
            return md.digest();
        } catch (Exception e) {
            SpLog.logException(e);
            return null;
        }
    }

    private byte[] encryptData(String login, String masterPassword, byte[] rawData)
      throws SpCryptoException {

        byte[] salt = getSalt(login);
        // decryptData repeats the same salt, the same 5000 iterations and the same IV
        // construction. The two stay inverse only while all three match.
        byte[] key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(masterPassword,
          salt, 5000);
        byte[] iv = new byte[16];
        return AesJavaProvider.getInstance().encryptData(key, rawData, iv,
          AesJavaProvider.Padding.NONE);
    }

    private byte[] decryptData(String login, String masterPassword, byte[] encryptedData)
      throws SpCryptoException {

        byte[] salt = getSalt(login);
        byte[] key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(masterPassword,
          salt, 5000);
        byte[] iv = new byte[16];
        // An invalid-key error is rethrown unchecked, so it escapes both crpToken2Token's
        // SpCryptoException handler and callers' SpcException handlers.
        try {
            return AesJavaProvider.getInstance().decryptData(key, encryptedData, iv,
              AesJavaProvider.Padding.NONE);
        } catch (SpCryptoInvalidKeyException e) {
            throw new SpUnexpectedStateException("Could not decrypt data", e);
        }
    }

    /**
     * Shuts down the native library; library calls made through this manager afterwards depend on
     * the library's state.
     */
    public void spcFinalize() throws SpcException {
        spcJniApi.spcFinalize();
    }
}
