package com.cyvatro.android.spunlock.api.ifc;

/**
 * Services the native unlock library asks of the app during one session: checking and opening the
 * local database, authorizing against the secure values and the cloud, the TFA key, and the final
 * unlock and password-change notifications. Failures are reported as SpUnlockException.
 */
public interface SpUnlockJniApiInitCallback {

    void allowFixTfaStatus();

    boolean getLocalTfaEnabled(boolean initState);

    boolean getCloudTfaEnabled(boolean cloudCatched) throws SpUnlockException;

    void unlockDatabase(String password) throws SpUnlockException;

    void verifyDatabasePassword(String password) throws SpUnlockException;

    void changeDatabasePassword(String oldPassword, String newPassword, boolean enableTfa) throws SpUnlockException;

    void changeSpcPassword(String oldPassword, String newPassword) throws SpUnlockException;

    String getSharedSecret(String currentSharedSecret);

    String performPairing(String pairingDataBody);

    String getTfaKey(String input) throws SpUnlockException;

    String performUnpairing(String publicKeyHex);

    void requestBypassCode() throws SpUnlockException;

    void lockDatabase();

    void authorizeSpc(String password) throws SpUnlockException;

    void authorizeCloud(String password) throws SpUnlockException;

    void unlock();

    String getCorrectDatabaseUnlockPassword() throws SpUnlockException;

    void notifyMasterPasswordSuccessfullyChanged();
}
