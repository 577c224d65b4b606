/*
 * Answers the unlock library's initialization callbacks by delegating to four managers:
 * SPDBManager for the local database, SpcManager for the cloud account, SpAppManager for secure
 * values, and SpUnlockManager, whose shared credentials object most methods read or update.
 * Database return codes and SpcException failures become SpUnlockException codes. Code 9 covers
 * empty or rejected passwords and usernames, 2 covers other failures, and 12 covers an
 * incompatible database file. authorizeCloud reads the username from those credentials, which
 * authorizeSpc stores after it opens the secure values. getTfaKey caches its key there, and unlock
 * and password-change paths clear that cache when local TFA is off.
 */
package com.cyvatro.android.spunlock.api.impl;

import android.text.TextUtils;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.constants.RetVal;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.data.SpSecureValueInvalidKeyException;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.dialogs.DialogScreen;
import com.cyvatro.android.dialogs.rx.ScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;
import com.cyvatro.android.unlockdatabasehelper.dialog.DatabaseMasterPasswordMismatchDialogHelper;
import com.cyvatro.android.unlocklibhelper.dialog.ErrorCodes;
import com.cyvatro.android.update.SecureValueManager1To2Update;

public class SpUnlockJniApiInitCallbackImpl implements SpUnlockJniApiInitCallback {

    /**
     * All five dependencies come from the constructor and never change. dialogScreenFlow is used
     * only to show the password-mismatch dialog.
     */
    public final ScreenFlow<DialogScreen> dialogScreenFlow;
    public final SpAppManager spAppManager;
    public final SpUnlockManager spUnlockManager;
    public final SpcManager spcManager;
    public final SPDBManager spdbManager;

    public SpUnlockJniApiInitCallbackImpl(final ScreenFlow<DialogScreen> dialogScreenFlow, final SpAppManager spAppManager,
            final SpUnlockManager spUnlockManager, final SpcManager spcManager, final SPDBManager spdbManager) {
        this.dialogScreenFlow = dialogScreenFlow;
        this.spAppManager = spAppManager;
        this.spUnlockManager = spUnlockManager;
        this.spcManager = spcManager;
        this.spdbManager = spdbManager;
    }

    @Override
    public void allowFixTfaStatus() {
    }

    @Override
    public boolean getLocalTfaEnabled(final boolean forceChangePassword) {
        // The answer comes only from the database's stored flag; forceChangePassword is not
        // consulted.
        return spdbManager.isLocalTFAEnabled();
    }

    @Override
    public boolean getCloudTfaEnabled(final boolean forceChangePassword) throws SpUnlockException {
        try {
            spcManager.homeCall();
            // homeCall runs first, then its status is read. A status of 1 gives true and 0 gives
            // false. Any other value, for example -1, throws code 1.
            switch (spcManager.getTfaStatus()) {
                case 1:
                    return true;
                case 0:
                    return false;
                default:
                    throw new SpUnlockException(1, "Could not get cloud TFA status");
            }
        } catch (final SpcException e) {
            SpLog.logException(e);
            // Any SpcException, whether from homeCall or from getTfaStatus, is logged and then
            // converted by the shared ErrorCodes mapping.
            throw ErrorCodes.spcException2spUnlockException(e);
        }
    }

    @Override
    public void unlockDatabase(final String password) throws SpUnlockException {
        // The compatibility check runs before the password check, so an incompatible file reports
        // code 12 even when the password is empty.
        checkDatabaseCompatible(spdbManager);
        if (TextUtils.isEmpty(password)) {
            throw new SpUnlockException(9, "Empty password in verifyDatabasePassword");
        }
        // The start time is taken just before open, so the logged execution time covers only the
        // database open.
        final long startTime = System.currentTimeMillis();
        final int spdbError = spdbManager.open(password);
        final String logMsg = "SPDB opened with " + RetVal.getDesc(spdbError) + ", exec.time: " + (System.currentTimeMillis() - startTime);
        SpLog.log("UnlockDatabase ret " + logMsg);
        // Code 0 means the database opened. Code 7 becomes code 9, the same code as an empty
        // password. Any other value becomes code 2, with the raw SPDB code in the message.
        switch (spdbError) {
            case 0:
                break;
            case 7:
                throw new SpUnlockException(9, "unlockDatabase - invalid password");
            default:
                throw new SpUnlockException(2, "unlockDatabase - unexpected spdbError " + spdbError);
        }
        // This runs only after a successful open. With local TFA off, any cached TFA key is
        // dropped, so getTfaKey cannot return a leftover key.
        if (!spdbManager.isLocalTFAEnabled()) {
            spUnlockManager.getSpUnlockCredentials().setTfaKey(null);
        }
    }

    @Override
    public void verifyDatabasePassword(final String password) throws SpUnlockException {
        checkDatabaseCompatible(spdbManager);
        if (TextUtils.isEmpty(password)) {
            throw new SpUnlockException(9, "Empty password in verifyDatabasePassword");
        }
        // Only a synthetic exception is logged here, to record the caller's stack trace; nothing
        // is thrown.
        SpLog.logException(new RuntimeException("NOT Exception just tracing verifyDatabasePassword called"));
        // The database opens exactly as in unlockDatabase, but without timing or TFA-key cleanup.
        final int spdbInit = spdbManager.open(password);
        if (0 != spdbInit) {
            if (7 == spdbInit) {
                throw new SpUnlockException(9, "Incorrect password in verifyDatabasePassword");
            } else {
                throw new SpUnlockException(2, "Could not open database - SPDB return code " + spdbInit);
            }
        }
    }

    @Override
    public void changeDatabasePassword(final String oldPassword, final String newPassword, final boolean enableTfa)
            throws SpUnlockException {
        // The TFA flag is read before the change, so the switch from off to on can be detected
        // afterwards.
        final boolean tfaWasEnabled = spdbManager.isLocalTFAEnabled();
        spdbManager.changePassword(oldPassword, newPassword, enableTfa);
        if (!enableTfa) {
            spUnlockManager.getSpUnlockCredentials().setTfaKey(null);
        }
        // tfaJustEnabled is set only on the off-to-on transition and is never cleared in this
        // class.
        if (!tfaWasEnabled && enableTfa) {
            spUnlockManager.tfaJustEnabled = true;
        }
    }

    @Override
    public void changeSpcPassword(final String oldPassword, final String newPassword) throws SpUnlockException {
        // The new key uses newPassword and a fresh 16-byte random salt, rather than the stored
        // salt that authorizeSpc reuses.
        final SecureValuesAesKey secureValuesAesKey = new SecureValuesAesKey(newPassword, MiscMethods.getRandomBytes(16));
        // Cloud tokens are updated only when the pending command is PASSWORD_CHANGE. An
        // SpcException here throws before the secure values are re-keyed or any credential
        // changes.
        if (spUnlockManager.getPendingCommand() == SpUnlockManager.Command.PASSWORD_CHANGE) {
            try {
                spcManager.updateTokens(newPassword);
            } catch (final SpcException e) {
                SpLog.logException(e);
                throw ErrorCodes.spcException2spUnlockException(e);
            }
        }
        // The secure values are re-keyed first. Only then are the cloud password, the
        // secure-values password and the key all set to newPassword. oldPassword is not used.
        spAppManager.getSecureValueManager().changeSecureValuesKey(secureValuesAesKey);
        spUnlockManager.getSpUnlockCredentials().setCloudMasterPassword(newPassword);
        spUnlockManager.getSpUnlockCredentials().setSecureValuesMasterPassword(newPassword);
        spUnlockManager.getSpUnlockCredentials().setSecureValuesAesKey(secureValuesAesKey);
    }

    @Override
    public String getSharedSecret(String input) {
        throw new UnsupportedOperationException("getSharedSecret is not supported");
    }

    @Override
    public String performPairing(String input) {
        throw new UnsupportedOperationException("performPairing is not supported");
    }

    @Override
    public String getTfaKey(String input) throws SpUnlockException {
        // A cached key is returned without any cloud call. Otherwise the key is fetched with input
        // and cached. If the fetch returns null, null is cached, so the next call fetches again.
        if (spUnlockManager.getSpUnlockCredentials().getTfaKey() != null) {
            return spUnlockManager.getSpUnlockCredentials().getTfaKey();
        }
        try {
            final String tfaKey = spcManager.getTfaKey(input);
            spUnlockManager.getSpUnlockCredentials().setTfaKey(tfaKey);
            return tfaKey;
        } catch (final SpcException e) {
            SpLog.logException(e);
            throw ErrorCodes.spcException2spUnlockException(e);
        }
    }

    @Override
    public String performUnpairing(String input) {
        throw new UnsupportedOperationException("performUnpairing is not supported");
    }

    @Override
    public void requestBypassCode() throws SpUnlockException {
        try {
            // This asks the cloud service to send a TFA bypass code. Failures are mapped the same
            // way as in the other cloud calls.
            spcManager.sendTfaBypassCode();
        } catch (final SpcException e) {
            SpLog.logException(e);
            throw ErrorCodes.spcException2spUnlockException(e);
        }
    }

    @Override
    public void lockDatabase() {
        spdbManager.close();
    }

    @Override
    public void authorizeSpc(final String password) throws SpUnlockException {
        // An empty password is rejected before the secure-value store is touched.
        if (TextUtils.isEmpty(password)) {
            throw new SpUnlockException(9, "authorizeSpc - password is empty");
        }
        final SecureValueManager secureValueManager = spAppManager.getSecureValueManager();
        // A version-1 store is upgraded with this password first. If the password does not fit the
        // old key, the call fails with code 9.
        if (secureValueManager.getVersion() == 1) {
            final SecureValueManager1To2Update secureValueManager1To2Update = new SecureValueManager1To2Update();
            try {
                secureValueManager1To2Update.upgrade(password);
            } catch (final SpSecureValueInvalidKeyException e) {
                throw new SpUnlockException(9, "authorizeSpc: password is invalid");
            }
        }
        // The key is derived from the password and the salt already stored with the secure values,
        // so the same password always gives the key that opens them.
        final SecureValuesAesKey secureValuesAesKey = new SecureValuesAesKey(password, secureValueManager.getKeySalt());
        String username;
        try {
            // Setting the key and then reading the username is what tests the password. A wrong
            // key surfaces as SpSecureValueInvalidKeyException.
            secureValueManager.setSecureValuesAesKey(secureValuesAesKey);
            username = secureValueManager.getUsername();
        } catch (final SpSecureValueInvalidKeyException e) {
            throw new SpUnlockException(9, "authorizeSpc: password is invalid", e);
        }
        if (TextUtils.isEmpty(username)) {
            throw new SpUnlockException(9, "authorizeSpc: username is empty");
        }
        // The cache and credentials change only after every check passes, so a failed authorizeSpc
        // leaves them as they were.
        spAppManager.setupAesKeyCache(secureValuesAesKey);
        spUnlockManager.getSpUnlockCredentials().setUsername(username);
        spUnlockManager.getSpUnlockCredentials().setSecureValuesMasterPassword(password);
        spUnlockManager.getSpUnlockCredentials().setSecureValuesAesKey(secureValuesAesKey);
    }

    @Override
    public void authorizeCloud(final String password) throws SpUnlockException {
        // The username comes from the shared credentials; authorizeSpc is what stores it there.
        final String username = spUnlockManager.getSpUnlockCredentials().getUsername();
        if (TextUtils.isEmpty(username)) {
            throw new SpUnlockException(9, "authorizeCloud - username is empty");
        }
        if (TextUtils.isEmpty(password)) {
            throw new SpUnlockException(9, "authorizeCloud - password is empty");
        }

        try {
            spcManager.verifyReconnectAccount(username, password);
            // The cloud password is stored only after verifyReconnectAccount returns without
            // throwing.
            spUnlockManager.getSpUnlockCredentials().setCloudMasterPassword(password);
            SpLog.log("authorizeCloud OK");
        } catch (final SpcException e) {
            SpLog.logException(e);
            // An SpcRet of 8 is checked first. Otherwise the last SPC code decides. For example,
            // SpcRet 3 with last code 4002 gives code 9, and last code 500 gives code 2.
            if (e.getSpcRet() == 8) {
                SpLog.logError("AuthorizeCloud SpcRet FAILED");
                throw new SpUnlockException(9, "authorizeCloud not authorized");
            }
            switch (e.getLastSpcCode()) {
                case 1001:
                case 4002:
                case 4003:
                    SpLog.logError("AuthorizeCloud NOT AUTHD");
                    throw new SpUnlockException(9, "authorizeCloud lastSpcCode: " + e.getLastSpcCode());
                default:
                    SpLog.logError("AuthorizeCloud FAILED");
                    SpLog.logException(e);
                    throw new SpUnlockException(2, "authorizeCloud lastSpcCode: " + e.getLastSpcCode());
            }
        }
    }

    @Override
    public void unlock() {
        // With no notification registered, unlock does nothing.
        if (spUnlockManager.getUnlockNotification() != null) {
            spUnlockManager.getUnlockNotification().unlock();
        }
    }

    @Override
    public String getCorrectDatabaseUnlockPassword() throws SpUnlockException {
        final String newDatabasePassword = new DatabaseMasterPasswordMismatchDialogHelper().showDialogAndReturnPassword(dialogScreenFlow);
        // A null result from the dialog is treated as a cancel and throws code 2.
        if (newDatabasePassword == null) {
            throw new SpUnlockException(2, "getCorrectDatabaseUnlockPassword - cancelled");
        }
        return newDatabasePassword;
    }

    @Override
    public void notifyMasterPasswordSuccessfullyChanged() {
        SpLog.log("notifyMasterPasswordSuccessfullyChanged");
        // Credentials are pushed to the app manager before the listener is told, so the listener
        // sees the updated values.
        spAppManager.updateSpCredentials(spUnlockManager.getSpUnlockCredentials());
        if (spUnlockManager.getPasswordChangedNotification() != null) {
            spUnlockManager.getPasswordChangedNotification().passwordChanged();
        }
    }

    private void checkDatabaseCompatible(final SPDBManager spdbManager) throws SpUnlockException {
        final SPDBInterfaceImpl spdbInterface = new SPDBInterfaceImpl();
        // A new SPDBInterfaceImpl checks the database path on every call. Any nonzero result is
        // logged and reported as code 12.
        if (0 != spdbInterface.IsDatabaseCompatible(spdbManager.path())) {
            SpLog.logError("UL_RET_INCOMPATIBLE_FILE " + spdbManager.path());
            throw new SpUnlockException(12, "Database is not compatible");
        }
    }
}
