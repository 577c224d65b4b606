package com.cyvatro.android.spunlock.api.ifc;

/**
 * Callbacks of a view registered with the native unlock library: its lifecycle, the wait
 * indication and the TFA prompts, on top of the optional status and error callbacks.
 */
public interface SpUnlockJniApiViewCallback extends SPUnlockJniApiOptionalCallback {

    void open();
    void close();

    void startWaitOperation();
    void stopWaitOperation();

    void displayTfaRequest();
    String getTfaCode();
    void bypassCodeRequired();
}
