package com.cyvatro.android.spunlock.api.ifc;

/**
 * View callback of the master password change flow. The library reads the old and the new master
 * password through it.
 */
public interface SpUnlockJniApiViewPasswordChangeCallback extends SpUnlockJniApiViewCallback {

    String getOldMasterPassword();
    String getNewMasterPassword();
}
