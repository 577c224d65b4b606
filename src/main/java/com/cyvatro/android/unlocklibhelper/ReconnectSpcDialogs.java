/*
 * Handles a cloud master password mismatch by asking the user for the cloud master password and
 * reconnecting the cloud account with it. The constructor registers a connect view with the
 * supplied SpUnlockManager and passes this object to the callback implementation; start() then
 * triggers cloudPasswordMismatch(). onOpen() shows a password dialog on the main thread, and that
 * dialog forwards an entered password or a cancel to the view. onClose() decides the outcome: it
 * fails if the user cancelled or the credentials hold no cloud master password. Otherwise it calls
 * reconnectAccount with the username and that password, reporting success, or failure on
 * SpcException.
 */
package com.cyvatro.android.unlocklibhelper;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewConnectSpc;
import com.cyvatro.android.spunlock.api.wrapper.SpUnlockJniApiViewConnectSpcCallbackWrapper;
import com.cyvatro.android.unlocklibhelper.dialog.InvalidMasterPasswordConnectSpcDialogHelper;
import com.cyvatro.android.unlocklibhelper.dialog.PasswordDialogCallback;

public class ReconnectSpcDialogs implements OpenCloseNotification {

    public final Activity activity;
    public final SpcManager spcManager;
    public final ResultCallback resultCallback;
    /**
     * This manager is supplied by the caller, unlike the password change flow, which builds its
     * own.
     */
    public final SpUnlockManager spUnlockManager;

    public SpUnlockJniApiViewConnectSpc connectSpcView;

    /**
     * Set when the user cancels and never cleared, so any later close on the same instance also
     * reports failure.
     */
    public boolean mpDialogCancelled = false;

    public interface ResultCallback {
        void onSuccess(SpUnlockCredentials spUnlockCredentials);

        void onFailed();
    }

    public ReconnectSpcDialogs(Activity activity, SpUnlockManager spUnlockManager,
                               ResultCallback resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        // Obtained from the app injector for the given Activity instead of being passed in.
        this.spcManager = InjectorKt.getAppInjector(activity).getSpcManager();
        this.spUnlockManager = spUnlockManager;
        initSpUnlockManager(spUnlockManager);
    }

    public final void initSpUnlockManager(SpUnlockManager spUnlockManager) {
        connectSpcView = new SpUnlockJniApiViewConnectSpc(spUnlockManager);
        // The callback implementation receives the Activity, the view and this object.
        SpUnlockJniApiViewConnectSpcCallbackWrapper callbackWrapper =
                new SpUnlockJniApiViewConnectSpcCallbackWrapper(new SpUnlockJniApiViewConnectSpcCallbackImpl(activity, connectSpcView, this));
        try {
            spUnlockManager.registerConnectSpcView(connectSpcView, callbackWrapper);
        } catch (SpUnlockException e) {
            // A registration failure becomes an unchecked exception, so the constructor fails
            // instead of leaving the view unregistered.
            throw new SpUnexpectedStateException("Could not register unlock view", e);
        }
    }

    public void start() throws SpUnlockException {
        SpLog.log("ReconnectSpcDialogs.start");
        spUnlockManager.cloudPasswordMismatch();
    }

    @Override
    public void onOpen() {
        SpLog.log("ReconnectSpcDialogs.onOpen");
        // The dialog is built and shown through startOnMain, so the body of onOpen itself does not
        // create any UI.
        AsyncUtils.startOnMain(() -> new InvalidMasterPasswordConnectSpcDialogHelper(activity, new PasswordDialogCallback() {

            @Override
            public void passwordEntered(String masterPassword) {
                // The entered password is only forwarded to the view; onClose later reads the
                // cloud master password from the unlock credentials.
                connectSpcView.masterPasswordEntered(masterPassword);
            }

            @Override
            public void passwordCancelled() {
                // The flag is set before viewCancel(), so it is already true if the cancel leads
                // to onClose().
                mpDialogCancelled = true;
                connectSpcView.viewCancel();
            }
        }).showDialog());
    }

    @Override
    public void onClose() {
        SpLog.log("ReconnectSpcDialogs.onClose");
        // TextUtils.isEmpty treats null and "" alike, so a cloud master password that is missing
        // or blank fails without any reconnect attempt.
        if (mpDialogCancelled || TextUtils.isEmpty(spUnlockManager.getSpUnlockCredentials().getCloudMasterPassword())) {
            resultCallback.onFailed();
        } else {
            try {
                spcManager.reconnectAccount(
                        spUnlockManager.getSpUnlockCredentials().getUsername(),
                        spUnlockManager.getSpUnlockCredentials().getCloudMasterPassword(), "");

                SpLog.log("ReconnectSpcDialogs.unlock");
                // Success is reported only after reconnectAccount returns without throwing.
                resultCallback.onSuccess(spUnlockManager.getSpUnlockCredentials());
            } catch (SpcException e) {
                // An SpcException is logged and turned into onFailed(); any other exception type
                // propagates out of onClose().
                SpLog.logException(e);
                resultCallback.onFailed();
            }
        }
    }
}
