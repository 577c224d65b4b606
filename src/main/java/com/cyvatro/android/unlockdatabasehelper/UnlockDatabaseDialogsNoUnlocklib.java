/*
 * Unlocks the local SPDB database with a master password, using TFA and retry dialogs, and reports
 * the outcome through a Completable. The static factory wraps one run of start in
 * Completable.create and maps the UnlockResultCallback onto the emitter. start checks that the
 * file is compatible, reads whether local TFA is on, fetches a TFA key through TfaFlow if one is
 * needed, then tries the given password and, if that fails, a password typed into a mismatch
 * dialog. After a password is verified, changeDbPassword aligns the database password with the
 * stored credentials before success is reported. Several steps block until a dialog is answered,
 * so the Completable has to be subscribed off the main thread.
 */
package com.cyvatro.android.unlockdatabasehelper;

import android.app.Activity;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.dbincompatible.DatabaseIncompatibleDialog;
import com.cyvatro.android.dialogs.LegacyAndroidDialogScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.unlockdatabasehelper.dialog.DatabaseMasterPasswordMismatchDialogHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Class for helping user to unlock database by his master password.
 */
public class UnlockDatabaseDialogsNoUnlocklib {
    public SPDBManager spdbManager;
    /**
     * Every outcome of start goes through this callback; the static factory turns it into the
     * Completable's result.
     */
    public UnlockResultCallback unlockResultCallback;
    public final TfaFlow tfaFlow;
    public final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();

    private UnlockDatabaseDialogsNoUnlocklib(Activity activity, SPDBManager spdbManager, UnlockResultCallback unlockResultCallback) {
        this.spdbManager = spdbManager;
        this.unlockResultCallback = unlockResultCallback;
        tfaFlow = new TfaFlow(activity);
    }

    /**
     * Each subscription builds a new helper and runs start synchronously inside subscribe;
     * masterPassword and tfaKey may be null, in which case start prompts for what is missing.
     */
    public static Completable unlockDatabaseDialogsNoUnlockLib(final Activity activity, final SPDBManager spdbManager, final String masterPassword, final String tfaKey) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                UnlockDatabaseDialogsNoUnlocklib unlockDatabaseDialogsNoUnlocklib = new UnlockDatabaseDialogsNoUnlocklib(activity, spdbManager, new UnlockResultCallback() {
                    @Override
                    public void onSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        emitter.onError(e);
                    }
                });
                unlockDatabaseDialogsNoUnlocklib.start(activity, masterPassword, tfaKey);
            }
        });
    }

    /**
     * Will combine password and tfaKey.
     */
    public final String getSpdbPassword(final XString password, final XString tfaKey) {
        // Plain concatenation: password "abc" with key "123" gives "abc123", and a null key leaves
        // the password unchanged.
        final String passwordText = password.toString();
        if (tfaKey != null) {
            return passwordText + tfaKey.toString();
        }
        return passwordText;
    }

    public final boolean verifyCredentials(final String password) {
        boolean result = false;
        SpLog.log("UnlockDatabaseDialogs opening SPDB");
        // Only a return of 0 counts as success; the database is closed again at once, so this only
        // tests the password.
        if (spdbManager.open(password) == 0) {
            spdbManager.close();
            SpLog.log("UnlockDatabaseDialogs opening SPDB - success");
            result = true;
        } else {
            SpLog.log("UnlockDatabaseDialogs opening SPDB - failed");
        }
        return result;
    }

    public final void start(final Activity activity, final String masterPassword, String spdbTfaKey) {
        SpLog.log("UnlockDatabaseDialogs starting");
        XString password = null;
        XString tfaKey = null;
        if (masterPassword != null) {
            password = new XString(masterPassword);
        }
        if (spdbTfaKey != null) {
            tfaKey = new XString(spdbTfaKey);
        }

        // Check compatibility of the database
        SpLog.log("Checking if database is compatible");
        SPDBInterfaceImpl spDbi = new SPDBInterfaceImpl();
        String dbFile = spdbManager.path();
        // Any non-zero result counts as incompatible. The failure reaches the callback only when
        // the snackbar's Runnable runs, and start returns without waiting for it.
        int result = spDbi.IsDatabaseCompatible(dbFile);
        if (result != 0) {
            SpLog.logError("UL_RET_INCOMPATIBLE_FILE " + dbFile);
            SpDialogs.makeSnackbar(activity, DatabaseIncompatibleDialog.createDBIncompatibleSnackbar(activity, new Runnable() {
                @Override
                public void run() {
                    unlockResultCallback.onFailed(new RuntimeException("UL_RET_INCOMPATIBLE_FILE"));
                }
            }));
            return;
        }

        SpLog.log("Checking TFA");
        final boolean tfaEnabled = spdbManager.isLocalTFAEnabled();
        SpLog.logError("TFA status is " + tfaEnabled);
        spdbManager.close();

        // A key supplied by the caller skips TfaFlow; with TFA off, tfaKey stays null and the bare
        // password is used.
        if (tfaEnabled && tfaKey == null) {
            tfaKey = tfaFlow.fetchTfaKey();
            if (tfaKey == null) {
                SpLog.log("TfaKey was not fetched");
                unlockResultCallback.onFailed(new RuntimeException("TfaKey was not fetched"));
                return;
            }
        }

        // A null or wrong master password falls through to the mismatch dialog; on success the
        // callback has already been called.
        if (password != null && verifyAndReturnOnSuccess(password, tfaKey)) {
            return;
        }

        final DatabaseMasterPasswordMismatchDialogHelper databaseMasterPasswordMismatchDialogHelper =
                new DatabaseMasterPasswordMismatchDialogHelper();
        final String password_ = databaseMasterPasswordMismatchDialogHelper
                .showDialogAndReturnPassword(new LegacyAndroidDialogScreenFlow(activity));

        // A null result from the dialog means the user backed out, and the flow fails here.
        if (password_ == null) {
            SpLog.log("UnlockDatabaseDialogs cancelled");
            unlockResultCallback.onFailed(new RuntimeException("UnlockDatabaseDialogs cancelled"));
            return;
        }


        final XString _password = new XString(password_);

        // Only one prompted attempt is made per run. If the user does not confirm the retry, the
        // flow fails through the callback.
        if (!verifyAndReturnOnSuccess(_password, tfaKey)) {
            AlertDialogHelper.AlertDialogResult alertDialogResult = alertDialogHelper
                    .showErrorDialogBlocking(activity, activity.getString(R.string.authentication_failed),
                            activity.getString(R.string.try_again));
            if (alertDialogResult == AlertDialogHelper.AlertDialogResult.CONFIRMED) {
                SpLog.log("UnlockDatabaseDialogs restarting");
                // The restart reuses the original arguments, not a key fetched above, so with TFA
                // on and no key supplied the user is asked for a TFA code again, and the
                // compatibility check also runs again; each retry adds a stack frame.
                start(activity, masterPassword, spdbTfaKey);
            } else {
                SpLog.log("UnlockDatabaseDialogs cancelled");
                unlockResultCallback.onFailed(new RuntimeException("UnlockDatabaseDialogs cancelled"));
            }
        }
        // Reached after success, a cancel or a nested restart; in each of those cases the outcome
        // has already gone to the callback or to the nested run.
        SpLog.log("UnlockDatabaseDialogs start finished");
    }

    public final boolean verifyAndReturnOnSuccess(XString password, XString tfaKey) {
        // Both steps must pass: a password that opens the database but whose change fails returns
        // false, and start then moves on to the prompt or the retry dialog.
        if (verifyCredentials(getSpdbPassword(password, tfaKey))) {
            if (changeDbPassword(password, tfaKey)) {
                unlockResultCallback.onSuccess();
                return true;
            }
        }
        return false;
    }

    public final boolean changeDbPassword(XString password, XString tfaKey) {
        // A missing TFA key is passed as null and not as an empty string.
        String spdbFilePassword = SpCredentials.mergeSpdbPassword(password.toString(),
                tfaKey != null ? tfaKey.toString() : null
        );
        SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();
        // When the merged value already equals the stored credentials' SPDB password, the change
        // is skipped and counts as success.
        if (!spdbFilePassword.equals(spAppManager.getSpCredentials().getSpdbPassword())) {
            try {
                // The third argument is true only when the stored credentials hold a non-empty TFA
                // key.
                spdbManager.changePassword(spdbFilePassword, spAppManager
                                .getSpCredentials().getSpdbPassword(),
                        !TextUtils.isEmpty(spAppManager
                                .getSpCredentials().getTfaKey()));
                return true;
            } catch (SpUnlockException e) {
                // A failed change is logged and reported as false, not rethrown.
                SpLog.logException(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Mapped onto the Completable emitter by the static factory: onSuccess completes it and
     * onFailed signals the error.
     */
    public interface UnlockResultCallback {
        void onSuccess();

        void onFailed(Exception e);
    }
}
