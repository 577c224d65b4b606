/*
 * Runs a master password change through SpUnlockManager and reports success or failure when its
 * view flow closes. The constructor builds the manager with a dialog screen flow bound to the
 * given Activity. It registers this object for the password-changed notification and registers a
 * password change view with a callback implementation. start() loads the current credentials, sets
 * the old and new master passwords and starts the change. onOpen() confirms the view,
 * passwordChanged() sets a flag, and onClose() checks that flag to choose onSuccess or onFailed,
 * passing the unlock credentials in both cases.
 */
package com.cyvatro.android.unlocklibhelper;

import android.app.Activity;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.dialogs.LegacyAndroidDialogScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewPasswordChange;
import com.cyvatro.android.spunlock.api.wrapper.SpUnlockJniApiViewPasswordChangeCallbackWrapper;

public class PasswordChangeDialogs implements SpUnlockManager.PasswordChangedNotification, OpenCloseNotification {

    public final Activity activity;
    public final SpAppManager spAppManager;
    public final SpcManager spcManager;
    public final UnlockResultCallback unlockResultCallback;

    /**
     * Created in the constructor through initSpUnlockManager, and replaced if that method is
     * called again.
     */
    public SpUnlockManager spUnlockManager;

    /**
     * Set only by passwordChanged() and never reset, so once a change has gone through, this
     * instance reports success on every later close.
     */
    public boolean flagPasswordChanged = false;

    /**
     * Registered with spUnlockManager during initialisation and confirmed directly in onOpen().
     */
    public SpUnlockJniApiViewPasswordChange passwordChangeView;

    public interface UnlockResultCallback {
        void onSuccess(SpUnlockCredentials spUnlockCredentials);
        void onFailed(SpUnlockCredentials spUnlockCredentials);
    }

    public PasswordChangeDialogs(Activity activity, SpAppManager spAppManager, SpcManager spcManager,
                                 SPDBManager spdbManager, UnlockResultCallback unlockResultCallback) {
        this.activity = activity;
        this.spAppManager = spAppManager;
        this.spcManager = spcManager;
        this.unlockResultCallback = unlockResultCallback;

        initSpUnlockManager(spdbManager);
    }

    public final void initSpUnlockManager(SPDBManager spdbManager) {
        spUnlockManager = new SpUnlockManager(spAppManager, spcManager, spdbManager, new LegacyAndroidDialogScreenFlow(activity));
        spUnlockManager.setPasswordChangedNotification(this);
        passwordChangeView = new SpUnlockJniApiViewPasswordChange(spUnlockManager);
        // The callback implementation is given the Activity, the view and this object.
        SpUnlockJniApiViewPasswordChangeCallbackWrapper callbackWrapper = new SpUnlockJniApiViewPasswordChangeCallbackWrapper(
                new SpUnlockJniApiViewPasswordChangeCallbackImpl(activity, passwordChangeView, this));
        try {
            spUnlockManager.registerPasswordChangeView(passwordChangeView, callbackWrapper);
        } catch (SpUnlockException e) {
            // A registration failure is rethrown as an unchecked exception, so construction fails
            // instead of returning an object with no registered view.
            throw new SpUnexpectedStateException("Could not register unlock view", e);
        }
    }

    /**
     * Copies the app's stored credentials into the manager's unlock credentials; start() runs this
     * before it overwrites the master passwords.
     */
    public final void setupCurrentSpUnlockCredentials() {
        SpCredentials spCredentials = CyvaTroApp.getAppContext().getSpAppManager().getSpCredentials();
        spUnlockManager.getSpUnlockCredentials().setFromSpCredentials(spCredentials);
    }

    public void start(String newMasterPassword) throws SpUnlockException {
        setupCurrentSpUnlockCredentials();
        // The old password is read again from the stored credentials, and the new one comes from
        // the argument.
        spUnlockManager.getSpUnlockCredentials().setOldMasterPassword(
                CyvaTroApp.getAppContext().getSpAppManager().getSpCredentials().getMasterPassword());
        spUnlockManager.getSpUnlockCredentials().setNewMasterPassword(newMasterPassword);
        // Any SpUnlockException from starting the change reaches the caller of start().
        spUnlockManager.passwordChange();
    }

    @Override
    public void passwordChanged() {
        flagPasswordChanged = true;
    }

    @Override
    public void onOpen() {
        SpLog.log("Password change dialogs open");
        // Confirms the change view as soon as the flow reports that it is open.
        passwordChangeView.viewConfirm();
    }

    @Override
    public void onClose() {
        // Success depends only on whether passwordChanged() ran before close; the credentials are
        // passed in both branches.
        if (flagPasswordChanged) {
            unlockResultCallback.onSuccess(spUnlockManager.getSpUnlockCredentials());
        } else {
            unlockResultCallback.onFailed(spUnlockManager.getSpUnlockCredentials());
        }
    }
}
