/*
 * View for unlocking: register gets its handle from registerUnlockViewHandlers, and
 * masterPasswordEntered stores the cloud master password and the TFA key value before a single
 * confirm.
 */
package com.cyvatro.android.spunlock.api.view;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;

public class SpUnlockJniApiViewUnlock extends SpUnlockJniApiView<SpUnlockJniApiViewUnlockCallback> {

    public SpUnlockJniApiViewUnlock(SpUnlockManager spUnlockManager) {
        super(spUnlockManager);
    }

    @Override
    public void register(SpUnlockJniApiViewUnlockCallback spUnlockJniApiViewUnlockCallback) throws SpUnlockException {
        viewHandle = getSpUnlockManager().getSpUnlockJniApi().registerUnlockViewHandlers(spUnlockJniApiViewUnlockCallback);
        SpLog.logError("registerUnlockViewHandlers viewHandle " + viewHandle);

        this.viewCallback = spUnlockJniApiViewUnlockCallback;
    }


    /**
     * Both credentials are set before viewConfirm, so one confirm goes out with both already
     * stored; tfaKeyRespEnc is stored as given through setTfaKey.
     */
    public void masterPasswordEntered(String masterPassword, String tfaKeyRespEnc) {
        getSpUnlockManager().getSpUnlockCredentials().setCloudMasterPassword(masterPassword);
        getSpUnlockManager().getSpUnlockCredentials().setTfaKey(tfaKeyRespEnc);
        viewConfirm();
    }
}
