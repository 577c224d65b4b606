/*
 * Holds the app-wide locked or unlocked state. Unlock builds credentials from the user's secrets,
 * opens the encrypted database if its file exists, hands the secure-values key to the secure value
 * manager, sets the unlocked flag, then caches items and notifies other components. Clear and lock
 * undo this by dropping the credentials, closing the database and resetting the key. The
 * protection method is read from settings at construction and kept in step with them by
 * setProtectionMethod. Cache and lock events go out through two relays that callers see as
 * read-only Observables, and one-time unlock listeners are collected when an unlock screen is
 * requested.
 */
package com.cyvatro.android.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.activity.unlock.ServiceUnlockActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.data.PublicValueManager;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.data.SpSecureValueInvalidKeyException;
import com.cyvatro.android.core.data.UnlockEncryptedValueManager;
import com.cyvatro.android.core.enc.AesKeyCache;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.SpCryptoException;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.extensions.ff.FFServerService;
import com.cyvatro.android.extensions.ff.FFServiceManager;
import com.cyvatro.android.extensions.ff.WSServer;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.feedback.FeedbackSlateController;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.localsync.discovery.Discovery;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import kotlin.Unit;

import okhttp3.connstate.ConnectionStateListener;

@Singleton
public class SpAppManager {

    @Inject
    public Application application;
    /**
     * Built in the constructor rather than injected, and given this manager, so it exists before
     * any field injection has run.
     */
    public final SpAutolock spAutolock;

    /**
     * Wraps spAutolock, so it must be created after it.
     */
    public final SpUserPresence spUserPresence;

    @Inject
    public DataConsistencyChecker dataConsistencyChecker;

    @Inject
    public Provider<FloatingButton> floatingButton;

    @Inject
    public FeedbackSlateController feedbackSlateController;

    @Inject
    public Provider<Discovery> discovery;

    /**
     * Filled lazily by getAesKeyCache or set by setupAesKeyCache; clear nulls it so the next
     * lookup rebuilds it from fresh credentials.
     */
    public AesKeyCache aesKeyCache;
    /**
     * Emits once on the main thread at the end of every cache() run, whether that run succeeded or
     * not.
     */
    public PublishRelay<Unit> cacheChanges = PublishRelay.create();

    /**
     * Set true in unlock only after the secure-values key is accepted, and set false first thing
     * in clear; isUnlocked and notifyOneTimeUnlockListener read it.
     */
    public boolean flagUnlocked = false;
    /**
     * Null while locked; unlock sets it, updateSpCredentials replaces it, and clear nulls it.
     * initSpdb and the private updateSpCredentials dereference it, so they need it set first.
     */
    public SpCredentials spCredentials;

    @Inject
    public SpcManager spcManager;
    @Inject
    public SharedItemManager sharedItemManager;
    @Inject
    public SpItemManager spItemManager;

    @Inject
    public PublicValueManager publicValueManager;

    @Inject
    public Device device;

    @Inject
    public SecureValueManager secureValueManager;

    /**
     * Read it through getUnlockEncryptedValueManager, which creates it on first use; the field
     * itself can still be null.
     */
    public UnlockEncryptedValueManager unlockEncryptedValuesManager; //lazy initialization

    public final SpAllowedAccess spAllowedAccess = new SpAllowedAccess();

    //Database manager
    public SPDBManager spdbManager;

    /**
     * Fired by lock after clear has run; subscribers reach it through
     * lockProtectedActivitiesEvents.
     */
    public final PublishRelay<Unit> lockProtectedActivitiesRelay = PublishRelay.create();

    /**
     * A HashSet, so registering the same listener twice still calls it only once; the set is
     * emptied after each notification.
     */
    public final Set<UnlockListener> oneTimeUnlockListenerSet = new HashSet<>();

    public SettingsPref settingsPref;

    public ProtectionMethod protectionMethod;

    @Inject
    public SpAppManager(
            Application application,
            AlarmManager alarmManager,
            SettingsPref settingsPref,
            DialogContextProvider dialogContextProvider,
            Provider<FloatingButton> floatingButtonProvider,
            ConnectionStateListener connectionStateListener) {
        this.settingsPref = settingsPref;
        // readProtectionMethod reads settingsPref, so that field must be assigned first, as it is
        // on the line above.
        this.protectionMethod = readProtectionMethod();
        this.spAutolock = new SpAutolock(application, alarmManager, this,
                settingsPref, dialogContextProvider, floatingButtonProvider);
        this.spUserPresence = new SpUserPresence(spAutolock, connectionStateListener);
    }

    /*code flow for unlocking the completely new app*/
    public synchronized void unlock(String username, String cloudMasterPassword, String tfaKey, SecureValuesAesKey secureValuesKey) {

        // Order matters: credentials must exist before initSpdb takes the database password from
        // them, and the flag is set before cache() and before any one-time listener can be
        // notified.
        SpLog.log("SpAppManager - unlock start");

        /* username is the only credential which cannot be null */
        if (username == null) {
            throw new SpUnexpectedStateException("unlock - username is null");
        }

        this.spCredentials = new SpCredentials(username, cloudMasterPassword, tfaKey, secureValuesKey);

        //initialize SPDB if it already exists
        if (spdbFileExists()) {
            // A missing file is not an error here; spdbManager stays null, and updateSpCredentials
            // then skips its password-change check.
            initSpdb();
        }

        try {
            // An invalid key aborts unlock before flagUnlocked is set, so isUnlocked keeps
            // reporting locked.
            secureValueManager.setSecureValuesAesKey(spCredentials.getSecureValuesAesKey());
        } catch (SpSecureValueInvalidKeyException e) {
            throw new SpUnexpectedStateException("Could not init secure values", e);
        }
        try {
            // A write failure is only logged, and unlock continues.
            secureValueManager.writeTempRecords();
        } catch (IOException e) {
            SpLog.logException(e);
        }

        this.flagUnlocked = true;

        // Called with the same values just used for spCredentials. It mainly stores the
        // credentials for alternative unlock when the protection method is not master password.
        updateSpCredentials(cloudMasterPassword, tfaKey, secureValuesKey);

        //cache items
        cache();

        feedbackSlateController.onUnlock();

        // Reached through a Provider; Discovery is told credentials changed on both unlock and
        // clear.
        discovery.get().onCredentialsUpdated();
        SpLog.log("SpAppManager - unlock finished");
        // Reports the unlocked state; clear sends false.
        WSServer.sendStateUpdate(true);
    }

    public void requestUnlock(Activity context, UnlockListener unlockListener) {
        Intent intent = new Intent(context, UnlockActivity.class);
        // Registered before the activity starts, so the listener is already in the set when the
        // unlock screen runs.
        registerOneTimeUnlockListener(unlockListener);
        context.startActivity(intent);
    }

    public void requestUnlock(UnlockListener unlockListener) {
        Intent intent = new Intent(application, ServiceUnlockActivity.class);
        // Starting an activity from the application context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        registerOneTimeUnlockListener(unlockListener);
        application.startActivity(intent);
    }

    public void notifyOneTimeUnlockListener() {
        // Does nothing while locked, so listeners wait in the set until a later call finds the app
        // unlocked. onUnlock must not register listeners, because the set is being iterated at
        // that moment.
        if (flagUnlocked && !oneTimeUnlockListenerSet.isEmpty()) {
            SpLog.log("Calling one time unlock listeners");
            for (final UnlockListener unlockListener : oneTimeUnlockListenerSet) {
                unlockListener.onUnlock();
            }
            oneTimeUnlockListenerSet.clear();
        }
    }

    /**
     * Locks application without user interaction
     */
    public synchronized void clear() {
        // Cleared first, so isUnlocked already reports locked while the rest is torn down.
        flagUnlocked = false;
        spCredentials = null;

        spItemManager.clear();
        sharedItemManager.clear();

        // The database may never have been opened, for example when no file existed at unlock,
        // hence the null check.
        if (spdbManager != null) {
            spdbManager.close();
            spdbManager = null;
        }

        secureValueManager.resetSecureValuesAesKey();

        //Keys
        spCredentials = null;
        // Dropped so that getAesKeyCache rebuilds the cache from new credentials after the next
        // unlock.
        aesKeyCache = null;

        discovery.get().onCredentialsUpdated();
        WSServer.sendStateUpdate(false);

        if (FFServerService.isRunning()) {
            floatingButton.get().setFloatingButtonVisible(false);
        }

        FFServiceManager.setTemporaryAllowService(false);
    }

    public synchronized void lock() {
        // clear does the teardown without any UI; lock also signals subscribers of
        // lockProtectedActivitiesEvents.
        clear();
        lockProtectedActivities();
    }

    private void lockProtectedActivities() {
        lockProtectedActivitiesRelay.accept(Unit.INSTANCE);
    }

    public Observable<Unit> lockProtectedActivitiesEvents() {
        // hide() hands callers an Observable they cannot cast back to the relay to push events.
        return lockProtectedActivitiesRelay.hide();
    }

    public SpCredentials getSpCredentials() {
        return spCredentials;
    }

    public SpcManager getSpcManager() {
        return spcManager;
    }

    public SPDBManager getSpdbManager() {
        return spdbManager;
    }

    @Deprecated
    public Device getDevice() {
        return device;
    }

    public SecureValueManager getSecureValueManager() {
        return secureValueManager;
    }

    public UnlockEncryptedValueManager getUnlockEncryptedValueManager() {
        // Created on first call and kept for the life of this manager; clear does not reset it.
        if (unlockEncryptedValuesManager == null) {
            unlockEncryptedValuesManager = new UnlockEncryptedValueManager();
        }
        return unlockEncryptedValuesManager;
    }

    public StickyAccountInfo getStickyAccountInfo() {
        return spcManager.getStickyAccountInfo();
    }

    public boolean isUnlocked() {
        return flagUnlocked;
    }

    public boolean isLocked() {
        return !isUnlocked();
    }

    public boolean spdbFileExists() {
        return new File(SPDBManager.getPath()).exists();
    }

    public int createSpdb(String password, boolean tfaEnabled) {
        // Returns the status from create. 0 means the file was created, opened with the same
        // password and the tfa flag stored; any other value leaves spdbManager null and is passed
        // back unchanged. Throws if a manager is already set.
        if (spdbManager != null) {
            throw new SpUnexpectedStateException("SPDBManager.createDb - SPDB manager already exists");
        }

        SPDBManager dbManager = new SPDBManager();
        int ret;
        // Remove any residual database file first
        File file = new File(dbManager.path());
        // The delete result is ignored, so a file that does not exist is fine.
        file.delete();
        // Now actually create the file
        ret = dbManager.create(password);
        if (ret != 0) {
            // Whoa we failed at creating the db
        } else {
            spdbManager = dbManager;
            if (spdbManager.open(password) != 0) {
                throw new SpUnexpectedStateException("SPDBManager.createDb - Could not open juts created DB");
            }
            spdbManager.setTfaEnabledFlag(tfaEnabled);
        }
        return ret;
    }

    public void initSpdb() {
        // Needs spCredentials set, since the password comes from them; a missing file or a failed
        // open throws.
        if (!spdbFileExists()) {
            throw new SpUnexpectedStateException("initSpdb - SPDB file not found");
        }

        spdbManager = new SPDBManager();
        if (spdbManager.open(getSpCredentials().getSpdbPassword()) != 0) {
            throw new SpUnexpectedStateException("Couldn't unlock application - open database failed");
        }
    }

    private ProtectionMethod readProtectionMethod() {
        ProtectionMethod protectionMethod;

        // When several flags are set, the first match in the order PIN, pattern, fingerprint wins.
        // For example, pattern and fingerprint both on gives LOCKPATTERN, and app protection alone
        // falls through to MASTERPASSWORD.
        if (!settingsPref.isPinProtection() && !settingsPref.isLockpatternProtection()
                && !settingsPref.isFingerprintProtection() && !settingsPref.isAppProtection()) {
            SpLog.logError("No Protection");
            protectionMethod = ProtectionMethod.DISABLED;
        } else if (settingsPref.isPinProtection()) {
            SpLog.logError("PIN");
            protectionMethod = ProtectionMethod.PIN;
        } else if (settingsPref.isLockpatternProtection()) {
            SpLog.logError("Pattern");
            protectionMethod = ProtectionMethod.LOCKPATTERN;
        } else if (settingsPref.isFingerprintProtection()) {
            SpLog.logError("Fingerprint");
            protectionMethod = ProtectionMethod.FINGERPRINT;
        } else {
            /* PASSWORD protection method */
            protectionMethod = ProtectionMethod.MASTERPASSWORD;
        }

        return protectionMethod;
    }

    public void setProtectionMethod(ProtectionMethod protectionMethod) {

        // A null argument throws NullPointerException at the switch; the default branch only
        // catches enum values not listed above.
        switch (protectionMethod) {
            case PIN:
            case LOCKPATTERN:
            case FINGERPRINT:
            case DISABLED:
            case MASTERPASSWORD:

                //Store in preferences
                settingsPref.setFingerprintProtection(protectionMethod == ProtectionMethod.FINGERPRINT);
                // All four flags are written so at most one is true, and DISABLED leaves all
                // false; readProtectionMethod then maps the flags back to the same value.
                settingsPref.setAppProtection(protectionMethod == ProtectionMethod.MASTERPASSWORD);
                settingsPref.setLockpatternProtection(protectionMethod == ProtectionMethod.LOCKPATTERN);
                settingsPref.setPinProtection(protectionMethod == ProtectionMethod.PIN);

                //Set member variable
                this.protectionMethod = protectionMethod;

                // Master password keeps no stored copy. Every other method, DISABLED included,
                // stores the current credentials, which are null while locked.
                if (protectionMethod == ProtectionMethod.MASTERPASSWORD) {
                    //clear stored credentials for alt. unlock method
                    getUnlockEncryptedValueManager().forgetCurrentCredentials();
                } else {
                    //change credentials
                    storeCredentialsForAlternativeUnlockMethod();
                }

                break;

            default:
                throw new SpUnexpectedStateException("Unexpected protection method " + protectionMethod.getName());
        }
    }

    private void updateSpCredentials(String cloudMasterPassword, String tfaKey, SecureValuesAesKey secureValuesKey) {
        //check if the password is really different
        boolean passwordChanged = false;

        // The check runs only with an open database and a known password; otherwise
        // passwordChanged stays false and nothing is reopened.
        if (spdbManager != null && spCredentials.getSpdbPassword() != null) {
            passwordChanged = !spCredentials.getSpdbPassword().equals(SpCredentials.mergeSpdbPassword(cloudMasterPassword, tfaKey));
        }

        //now create new credentials object
        spCredentials = new SpCredentials(spCredentials.getUsername(), cloudMasterPassword, tfaKey, secureValuesKey);

        //close/open spdb
        if (passwordChanged) {
            spdbManager.close();

            // Reopens with the password from the credentials built just above; a failure throws.
            if (spdbManager.open(getSpCredentials().getSpdbPassword()) != 0) {
                throw new SpUnexpectedStateException("Could not reopen SPDB with new dbPassword");
            }
        }

        //store alternative unlock method credentials if necessary
        if (protectionMethod != ProtectionMethod.MASTERPASSWORD) {
            storeCredentialsForAlternativeUnlockMethod();
        }
    }

    public void storeCredentialsForAlternativeUnlockMethod() {
        getUnlockEncryptedValueManager().storeCurrentCredentials(getSpCredentials());
    }

    public void updateSpCredentials(SpUnlockCredentials unlockCredentials) {
        // Unpacks the unlock credentials into the three values the private overload expects.
        updateSpCredentials(unlockCredentials.getCloudMasterPassword(), unlockCredentials.getTfaKey(), unlockCredentials.getSecureValuesAesKey());
    }

    public ProtectionMethod getProtectionMethod() {
        return protectionMethod;
    }

    public SpAllowedAccess getSpAllowedAccess() {
        return spAllowedAccess;
    }

    public void registerOneTimeUnlockListener(UnlockListener unlockListener) {
        oneTimeUnlockListenerSet.add(unlockListener);
    }

    /**
     * Lazily creates the AES key cache from the current credentials' secure values key.
     *
     * @return aes key cache, or null if it is not available
     */
    public synchronized AesKeyCache getAesKeyCache() {
        // Returns the cached instance. Otherwise it builds one when credentials and a key exist; a
        // crypto failure is logged and null is returned, so a later call tries again.
        if (aesKeyCache != null) {
            return aesKeyCache;
        }

        if (spCredentials != null) {
            SecureValuesAesKey secureValuesAesKey = spCredentials.getSecureValuesAesKey();
            if (secureValuesAesKey != null) {
                try {
                    aesKeyCache = new AesKeyCache(secureValuesAesKey);
                } catch (SpCryptoException e) {
                    SpLog.logException(e);
                }
            }
        }

        return aesKeyCache;
    }

    public synchronized void setupAesKeyCache(SecureValuesAesKey spCredentialsAesKey) {
        if (spCredentialsAesKey == null) {
            // A null key clears the cache. On a crypto failure the previous cache stays in place.
            aesKeyCache = null;
        } else {
            try {
                aesKeyCache = new AesKeyCache(spCredentialsAesKey);
            } catch (SpCryptoException e) {
                SpLog.logException(e);
            }
        }
    }

    public SpAutolock getSpAutolock() {
        return spAutolock;
    }

    public SpUserPresence getSpUserPresence() {
        return spUserPresence;
    }

    public Observable<Unit> cacheChanges() {
        return cacheChanges.hide();
    }

    /**
     * Cache loaded items
     */
    public synchronized boolean cache() {
        boolean success;
        try {
            // Load the shared items. This can throw a conflict that has to be resolved
            // by doing a sync and then trying again.
            try {
                // A conflict here is handled by synchronizing once and retrying. If the retry
                // throws SpslException, the outer catch makes cache() return false.
                sharedItemManager.unlockSharedUser();
            } catch (SpslException e) {
                // Try again
                SpLog.logException(e);
                sharedItemManager.synchronize();
                sharedItemManager.unlockSharedUser();
            }

            // Cache the items
            if (spItemManager.cache()) {
                // Cache the shared items
                sharedItemManager.cache();
            }

            dataConsistencyChecker.checkConsistency();

            // Tracking runs on the computation scheduler, so the caller is not blocked.
            AsyncUtils.startOnComputation(
                    () -> TrackersWrapper.trackSPItemsCount(spItemManager, sharedItemManager));

            success = true;
        } catch (SpslException e) {
            SpLog.logException(e);
            success = false;
        } finally {
            // Runs even on failure, and also on unchecked exceptions, which still propagate after
            // the notification is posted.
            SpLog.log("*** DATA CACHED. NOTIFY UI ***");
            AsyncUtils.startOnMain(
                    () -> {
                        cacheChanges.accept(Unit.INSTANCE);
                        spItemManager.notifyDataChanges();
                        sharedItemManager.notifyDataChanges();
                    }
            );
        }

        return success;
    }

    /**
     * Callback fired once by notifyOneTimeUnlockListener, then dropped from the set.
     */
    public interface UnlockListener {
        void onUnlock();
    }

}
