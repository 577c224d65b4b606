/*
 * Checks the stored account with SpcManager and reports the result to a callback the caller
 * supplies, choosing how to handle a failure from its return code and last code. The static entry
 * point builds an instance and calls spcConnect, which verifies the stored username and master
 * password. Some failures show an alert and report failure, while others open a reconnect dialog
 * flow. After a successful reconnect, the stored credentials are refreshed and spcConnect runs
 * again, so the check repeats until it succeeds or reports failure. The activity is used both for
 * the injector lookups and as the host for the dialogs.
 */
package com.cyvatro.android.spc;

import android.app.Activity;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.LegacyAndroidDialogScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.unlocklibhelper.ReconnectSpcDialogs;

public class SpcConnection {

    /**
     * Receives the outcome of a connect attempt. Each handled path ends in onSuccess or onFail,
     * except a last code of zero, which throws to the caller instead.
     */
    public interface SpcConnectResult {
        void onSuccess();
        void onFail();
    }

    public final Activity activity;
    public final SpAppManager spAppManager;
    public final SpcManager spcManager;
    public final SpcConnectResult spcConnectResult;

    public static void spcConnect(final Activity activity,
                                  final SpcConnectResult spcConnectResult) {
        new SpcConnection(activity, spcConnectResult).spcConnect();
    }

    public SpcConnection(final Activity activity,
                         final SpcConnectResult spcConnectResult) {
        this.activity = activity;
        this.spAppManager = InjectorKt.getAppInjector(activity).getSpAppManager();
        this.spcManager = InjectorKt.getAppInjector(activity).getSpcManager();
        this.spcConnectResult = spcConnectResult;
    }

    /**
     * Reads the stored credentials on every call, so a retry after reconnecting uses the values
     * written back in showReconnectDialog.
     */
    private void verifyReconnectAccount() throws SpcException {
        final SpCredentials spCredentials = spAppManager.getSpCredentials();
        spcManager.verifyReconnectAccount(
                spCredentials.getUsername(),
                spCredentials.getMasterPassword());
    }

    private void spcConnect() {
        try {
            verifyReconnectAccount();

            spcConnectResult.onSuccess();

        } catch (final SpcException spcException) {
            SpLog.logException(spcException);

            switch(spcException.getSpcRet()) {
                case 6:
                case 5:
                    // show the error and give up
                    SpDialogs.showAlertForSpcException(spcException, activity);
                    spcConnectResult.onFail();
                    break;

                case 8:
                    // let the user reconnect the account
                    showReconnectDialog();
                    break;

                case 0:
                default: // unknown spc error

                    // Return codes not matched above fall through to the last code. A zero there
                    // has no handled meaning, so the failure is thrown to the caller and never
                    // reaches the callback.
                    switch (spcException.getLastSpcCode()) {
                        case 1001:
                            showReconnectDialog();
                            break;
                        case 0:
                            throw new SpUnexpectedStateException("spcConnect", spcException);

                        default: // unknown lastSpc error
                            SpDialogs.showAlertForSpcException(spcException, activity);
                            spcConnectResult.onFail();
                            break;
                    }
            }
        }
    }

    private void showReconnectDialog() {

        final SpUnlockManager spUnlockManager = new SpUnlockManager(spAppManager, spcManager, new SPDBManager(), new LegacyAndroidDialogScreenFlow(activity));
        final SpCredentials spCredentials = spAppManager.getSpCredentials();

        // Seeds the unlock credentials from the stored ones so the dialog flow starts with the
        // current account.
        spUnlockManager.getSpUnlockCredentials().setFromSpCredentials(spCredentials);

        final ReconnectSpcDialogs reconnectSpcDialogs = new ReconnectSpcDialogs(activity, spUnlockManager, new ReconnectSpcDialogs.ResultCallback() {
            @Override
            public void onSuccess(final SpUnlockCredentials spUnlockCredentials) {
                // Credentials are written back only if some are already stored. Either way the
                // connect is retried, and the retry may open this dialog again.
                if (spAppManager.getSpCredentials() != null) {
                    spAppManager.updateSpCredentials(spUnlockManager.getSpUnlockCredentials());
                }

                spcConnect();
            }

            @Override
            public void onFailed() {
                spcConnectResult.onFail();
            }
        });

        // If the flow cannot start, the failure is logged and reported so the caller is not left
        // waiting for a result.
        try {
            reconnectSpcDialogs.start();
        } catch (final SpUnlockException spUnlockException) {
            SpLog.logException(spUnlockException);
            spcConnectResult.onFail();
        }
    }
}
