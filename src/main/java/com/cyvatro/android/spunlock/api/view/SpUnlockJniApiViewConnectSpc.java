/*
 * View for the SPC connect step: register gets its handle from registerConnectSpcViewHandlers, and
 * masterPasswordEntered stores the password as the cloud master password in the shared credentials
 * before confirming.
 */
package com.cyvatro.android.spunlock.api.view;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;

public class SpUnlockJniApiViewConnectSpc extends SpUnlockJniApiView<SpUnlockJniApiViewConnectSpcCallback> {
    public SpUnlockJniApiViewConnectSpc(SpUnlockManager spUnlockManager) {
        super(spUnlockManager);
    }

    @Override
    public void register(SpUnlockJniApiViewConnectSpcCallback spUnlockJniApiViewConnectSpcCallback) throws SpUnlockException {
        // The handle is assigned before the callback is stored; if registration throws, neither
        // field changes.
        viewHandle = getSpUnlockManager().getSpUnlockJniApi().registerConnectSpcViewHandlers(spUnlockJniApiViewConnectSpcCallback);
        SpLog.logError("registerConnectSpcViewHandlers viewHandle " + viewHandle);

        this.viewCallback = spUnlockJniApiViewConnectSpcCallback;
    }
    
    public void masterPasswordEntered(String masterPassword) {
        getSpUnlockManager().getSpUnlockCredentials().setCloudMasterPassword(masterPassword);
        viewConfirm();
    }
}
