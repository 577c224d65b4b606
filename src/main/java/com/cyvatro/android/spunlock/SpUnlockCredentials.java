/*
 * Holds the credentials the unlock flow works with, each kept as an XString and read or written
 * through String getters and setters that map null to null both ways. Setting the secure-values
 * master password also drops any cached SecureValuesAesKey, so the key has to be set again
 * afterwards. setFromSpCredentials fills four fields from an SpCredentials.
 */
package com.cyvatro.android.spunlock;

import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.XString;

public class SpUnlockCredentials {

    public XString username;
    public XString secureValuesMasterPassword;
    public XString cloudMasterPassword;
    public XString tfaCode;
    public XString tfaKey;
    public XString oldMasterPassword;
    public XString newMasterPassword;
    /**
     * Reset to null by setSecureValuesMasterPassword; only setSecureValuesAesKey or a direct field
     * write restores it.
     */
    public SecureValuesAesKey secureValuesAesKey;

    public String getUsername() {
        return username == null ? null : username.toString();
    }

    public void setUsername(String username) {
        // Each call wraps a fresh XString; passing null clears the field instead of wrapping.
        this.username = username == null ? null : new XString(username);
    }

    public String getSecureValuesMasterPassword() {
        return secureValuesMasterPassword == null ? null : secureValuesMasterPassword.toString();
    }

    public void setSecureValuesMasterPassword(String secureValuesMasterPassword) {
        // The key is cleared even when the new password is null, so any password write leaves no
        // key behind.
        this.secureValuesAesKey =  null;
        this.secureValuesMasterPassword = secureValuesMasterPassword == null ? null : new XString(secureValuesMasterPassword);
    }

    public String getCloudMasterPassword() {
        return cloudMasterPassword == null ? null : cloudMasterPassword.toString();
    }

    public void setCloudMasterPassword(String cloudMasterPassword) {
        this.cloudMasterPassword = cloudMasterPassword == null ? null : new XString(cloudMasterPassword);
    }

    public String getTfaCode() {
        return tfaCode == null ? null : tfaCode.toString();
    }

    public void setTfaCode(String tfaCode) {
        this.tfaCode = tfaCode == null ? null : new XString(tfaCode);
    }

    public String getTfaKey() {
        return tfaKey == null ? null : tfaKey.toString();
    }

    public void setTfaKey(String tfaKey) {
        this.tfaKey = tfaKey == null ? null : new XString(tfaKey);
    }

    public String getOldMasterPassword() {
        return oldMasterPassword == null ? null : oldMasterPassword.toString();
    }

    public void setOldMasterPassword(String oldMasterPassword) {
        this.oldMasterPassword = oldMasterPassword == null ? null : new XString(oldMasterPassword);
    }

    public String getNewMasterPassword() {
        return newMasterPassword == null ? null : newMasterPassword.toString();
    }

    public void setNewMasterPassword(String newMasterPassword) {
        this.newMasterPassword = newMasterPassword == null ? null : new XString(newMasterPassword);
    }

    public SecureValuesAesKey getSecureValuesAesKey() {
        return secureValuesAesKey;
    }

    public void setSecureValuesAesKey(SecureValuesAesKey secureValuesAesKey) {
        this.secureValuesAesKey = secureValuesAesKey;
    }

    /**
     * Because this goes through setSecureValuesMasterPassword, it always drops the cached AES key.
     * TFA code and the old and new master passwords keep their current values, and a null
     * credentials argument throws NullPointerException.
     */
    public void setFromSpCredentials(SpCredentials credentials) {
        setSecureValuesMasterPassword(credentials.getSecureValuesMasterPassword());
        // The source's master password lands in cloudMasterPassword, not in the secure-values
        // password.
        setCloudMasterPassword(credentials.getMasterPassword());
        setUsername(credentials.getUsername());
        setTfaKey(credentials.getTfaKey());
    }
}
