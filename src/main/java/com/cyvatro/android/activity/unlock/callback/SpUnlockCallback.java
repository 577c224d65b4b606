/*
 * Bridges events from the JNI unlock API and SpUnlockManager to the unlock screen's
 * UnlockController. The error callbacks build an error-styled SnackbarData and post it, along with
 * any input highlight, to the main thread through AsyncUtils.startOnMain, so all view work happens
 * there whatever thread calls in. The unlock API pulls credentials on demand through
 * getMasterPassword and getTfaCode, which read the current SpUnlockCredentials held by
 * SpUnlockManager. displayTfaRequest and bypassCodeRequired send the user to the matching
 * second-factor screen, and several callbacks are empty.
 */
package com.cyvatro.android.activity.unlock.callback;

import android.content.Context;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.unlock.UnlockController;
import com.cyvatro.android.dbincompatible.DatabaseIncompatibleDialog;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.SnackbarData;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;

import io.reactivex.functions.Action;

public class SpUnlockCallback implements SpUnlockJniApiViewUnlockCallback, SpUnlockManager.UnlockNotification {

    public final Context context;
    public final UnlockController unlockController;
    public final SpUnlockManager spUnlockManager;
    public final EditTextHighlightNotifier editTextHighlightNotifier;

    public SpUnlockCallback(Context context, UnlockController unlockController, SpUnlockManager spUnlockManager,
                            EditTextHighlightNotifier editTextHighlightNotifier) {
        this.context = context;
        this.unlockController = unlockController;
        this.spUnlockManager = spUnlockManager;
        this.editTextHighlightNotifier = editTextHighlightNotifier;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void errorGeneral() {
        // The snackbar is built inside the lambda, as in the other error callbacks, so getString
        // also runs on the main thread.
        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(new SnackbarData(
                context.getString(R.string.general_error), null, null,
                null, null, true, SpDialogs.ToastStyle.ERROR)));
    }

    @Override
    public void errorInvalidMasterPassword() {
        AsyncUtils.startOnMain(() -> {
            // Notifies password subscribers first. In BaseUnlockFragment that subscription reveals
            // the forgot-password help and highlights the field, and then the try-again snackbar
            // follows.
            editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.password);
            unlockController.showSnackbar(new SnackbarData(
                    context.getString(R.string.try_again), null, null,
                    null, null, true, SpDialogs.ToastStyle.ERROR));
        });
    }

    @Override
    public void errorIncompatibleFile() {
        // Uses the prebuilt incompatible-database snackbar from DatabaseIncompatibleDialog instead
        // of a plain error string.
        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(
                DatabaseIncompatibleDialog.createDBIncompatibleSnackbar(context, null)));
    }

    @Override
    public void errorInvalidCode() {
        AsyncUtils.startOnMain(() -> {
            // Follows the same pattern as the password error but targets code subscribers and
            // shows the tfa_code_error text.
            editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.code);
            unlockController.showSnackbar(new SnackbarData(
                    context.getString(R.string.tfa_code_error), null, null,
                    null, null, true, SpDialogs.ToastStyle.ERROR));
        });
    }

    @Override
    public void errorInvalidPin() {
        AsyncUtils.startOnMain(() -> {
            // Highlights pin subscribers and shows bypass_tfa_error, so a wrong bypass PIN is
            // reported against the pin field.
            editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.pin);
            unlockController.showSnackbar(new SnackbarData(
                    context.getString(R.string.bypass_tfa_error), null, null,
                    null, null, true, SpDialogs.ToastStyle.ERROR));
        });
    }

    @Override
    public String getMasterPassword() {
        // Read fresh on every call, so the API gets whatever credentials SpUnlockManager holds at
        // the moment it asks.
        return spUnlockManager.getSpUnlockCredentials().getCloudMasterPassword();
    }

    @Override
    public void tfaStatusChanged(int i) {
    }

    @Override
    public void displayTfaRequest() {
        AsyncUtils.startOnMain(new Action() {
            @Override
            public void run() {
                // A stored TFA key lets the controller skip the TFA screen entirely; the code
                // entry fragment is shown only when the key is null.
                if (spUnlockManager.getSpUnlockCredentials().getTfaKey() != null) {
                    unlockController.skipTfaUi();
                } else {
                    unlockController.showTfaFragment();
                }
            }
        });
    }

    @Override
    public void communicationStatusChanged(int i) {
        // Read and logged on the caller's thread; only the snackbar itself is posted to the main
        // thread.
        UnlockController.WaitingFor waitingFor = unlockController.getWaitingFor();
        SpLog.log("communicationStatusChanged " + i + " " + waitingFor);
        // Only status 0 has an effect, and only while waiting for a TFA or bypass code. For
        // example, status 0 with TFA_CODE shows tfa_need_internet, while status 0 with any other
        // waiting state, or any other status, is only logged.
        switch (i) {
            case 0:
                switch (waitingFor) {
                    case TFA_CODE:
                    case TFA_BYPASS_CODE:
                        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(new SnackbarData(
                                context.getString(R.string.tfa_need_internet), null, null,
                                null, null, true, SpDialogs.ToastStyle.ERROR)));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void errorTfaCodeLimitExceed() {
        // Looks up the message text by result code through SpDialogs rather than a string
        // resource; the codes used further below work the same way.
        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(new SnackbarData(
                SpDialogs.getMessageForSpcResultCode(5005, null), null, null,
                null, null, true, SpDialogs.ToastStyle.ERROR)));
    }

    @Override
    public String getTfaCode() {
        // Like getMasterPassword, this reads the current credentials on each call.
        return spUnlockManager.getSpUnlockCredentials().getTfaCode();
    }

    @Override
    public void bypassCodeRequired() {
        AsyncUtils.startOnMain(new Action() {
            @Override
            public void run() {
                // Unlike displayTfaRequest, no stored key is checked here, so the bypass fragment
                // is always shown.
                unlockController.showTfaBypassFragment();
            }
        });
    }

    @Override
    public void errorBypassLimitExceed() {
        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(new SnackbarData(
                SpDialogs.getMessageForSpcResultCode(5007, null), null, null,
                null, null, true, SpDialogs.ToastStyle.ERROR)));
    }

    @Override
    public void errorAlreadySet() {
        AsyncUtils.startOnMain(() -> unlockController.showSnackbar(new SnackbarData(
                SpDialogs.getMessageForSpcResultCode(5002, null), null, null,
                null, null, true, SpDialogs.ToastStyle.ERROR)));
    }

    @Override
    public void startWaitOperation() {
    }

    @Override
    public void stopWaitOperation() {
    }

    @Override
    public void unlock() {
        // Runs directly on the calling thread, without the startOnMain hop the UI callbacks use.
        unlockController.unlocked();
    }
}
