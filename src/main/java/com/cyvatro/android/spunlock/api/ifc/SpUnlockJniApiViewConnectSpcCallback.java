package com.cyvatro.android.spunlock.api.ifc;

/**
 * View callback of the cloud reconnect flow. The library reads the entered cloud master password
 * through it.
 */
public interface SpUnlockJniApiViewConnectSpcCallback extends SpUnlockJniApiViewCallback {

    String getMasterPassword();
}
