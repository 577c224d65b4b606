/*
 * View for changing the master password: register gets its handle from
 * registerPasswordChangeViewHandlers, and each entry method stores one password in the shared
 * credentials and then confirms.
 */
package com.cyvatro.android.spunlock.api.view;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;

public class SpUnlockJniApiViewPasswordChange extends SpUnlockJniApiView<SpUnlockJniApiViewPasswordChangeCallback> {
    public SpUnlockJniApiViewPasswordChange(SpUnlockManager spUnlockManager) {
        super(spUnlockManager);
    }

    @Override
    public void register(SpUnlockJniApiViewPasswordChangeCallback spUnlockJniApiViewPasswordChangeCallback) throws SpUnlockException {
        viewHandle = getSpUnlockManager().getSpUnlockJniApi().registerPasswordChangeViewHandlers(spUnlockJniApiViewPasswordChangeCallback);
        SpLog.logError("registerPasswordChangeViewHandlers viewHandle " + viewHandle);

        this.viewCallback = spUnlockJniApiViewPasswordChangeCallback;
    }

    /**
     * Each entry method sends its own confirm, so entering the old and then the new password sends
     * two confirms, each after its password is stored.
     */
    public void oldMasterPasswordEntered(String oldMasterPassword) {
        getSpUnlockManager().getSpUnlockCredentials().setOldMasterPassword(oldMasterPassword);
        viewConfirm();
    }

    public void newMasterPasswordEntered(String newMasterPassword) {
        getSpUnlockManager().getSpUnlockCredentials().setNewMasterPassword(newMasterPassword);
        viewConfirm();
    }
}
