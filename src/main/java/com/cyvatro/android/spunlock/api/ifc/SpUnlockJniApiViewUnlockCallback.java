package com.cyvatro.android.spunlock.api.ifc;

/**
 * View callback of the unlock flow. The library reads the entered master password through it.
 */
public interface SpUnlockJniApiViewUnlockCallback extends SpUnlockJniApiViewCallback {

    String getMasterPassword();
}
