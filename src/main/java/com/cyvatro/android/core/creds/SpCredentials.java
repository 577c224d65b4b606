/*
 * Holds one user's login secrets in XString wrappers and derives from them the values other layers
 * need: the SPDB password, a lazily built SPC AES key, an SpUnlockCredentials copy and a
 * placeholder account entry. Getters turn the wrappers back into plain strings on each call.
 */
package com.cyvatro.android.core.creds;

import android.content.Context;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.constants.LinkCompare;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.SpcAesKey;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.spunlock.SpUnlockCredentials;

/**
 * Credentials of a user held in memory: user name, master password, TFA key and secure values key.
 * The SPDB password is derived from the master password and the TFA key.
 */
public class SpCredentials {

    public final XString username;
    public final XString masterPassword;
    public final XString tfaKey;
    public final SecureValuesAesKey secureValuesAesKey;

    /**
     * Built from user name and master password on the first getSpcAesKey call and reused
     * afterwards; it is public and non-final, so assigning it replaces the cached key.
     */
    public SpcAesKey spcAesKey;

    public SpCredentials(String username, String masterPassword, String tfaKey, SecureValuesAesKey secureValuesAesKey) {
        this.username = new XString(username);
        this.masterPassword = new XString(masterPassword);
        this.tfaKey = new XString(tfaKey);
        this.secureValuesAesKey = secureValuesAesKey;
    }

    public String getUsername() {
        return username.toString();
    }

    public String getMasterPassword() {
        return masterPassword.toString();
    }

    /**
     * Returns the master password itself; there is no separate secure values password here.
     */
    public String getSecureValuesMasterPassword() {
        return masterPassword.toString();
    }

    public String getSpdbPassword() {
        return mergeSpdbPassword(masterPassword.toString(), tfaKey.toString());
    }
    /**
     * Appends the TFA key to the master password, e.g. "pass" and "7Q2" give "pass7Q2"; a null TFA
     * key returns the master password alone rather than appending "null".
     */
    public static String mergeSpdbPassword(String masterPassword, String tfaKey) {
        return tfaKey != null ? masterPassword + tfaKey : masterPassword;
    }

    public String getTfaKey() {
        return tfaKey.toString();
    }

    public SecureValuesAesKey getSecureValuesAesKey() {
        return secureValuesAesKey;
    }

    public SpcAesKey getSpcAesKey() {
        if (spcAesKey == null) {
            spcAesKey = new SpcAesKey(username.toString(), masterPassword.toString());
        }
        return spcAesKey;
    }

    /**
     * Copies every credential into a fresh SpUnlockCredentials, using the master password for both
     * the cloud and the secure values password.
     */
    public SpUnlockCredentials toSpUnlockCredentials() {
        final SpUnlockCredentials spUnlockCredentials = new SpUnlockCredentials();
        spUnlockCredentials.setUsername(username.toString());
        spUnlockCredentials.setCloudMasterPassword(masterPassword.toString());
        spUnlockCredentials.setSecureValuesMasterPassword(masterPassword.toString());
        spUnlockCredentials.setSecureValuesAesKey(secureValuesAesKey);
        spUnlockCredentials.setTfaKey(tfaKey.toString());
        return spUnlockCredentials;
    }

    /**
     * Returns null when user name or master password is empty; otherwise it writes a placeholder
     * login to the database on every call and returns a matching web account for the buy URL.
     */
    public AccountWeb getVirtualAccount(Context context, SpItemManager dbManager) {
        if (TextUtils.isEmpty(getUsername()) || TextUtils.isEmpty(getMasterPassword())) {
            return null;
        }

        String buyUrl = context.getString(R.string.buy_url);
        AccountLogin virtualAccountLogin = new AccountLogin();
        // Integer.MIN_VALUE widened to long; the web account below gets the same id.
        virtualAccountLogin.setAccountID(-2147483648L);
        virtualAccountLogin.setUsername(getUsername());
        virtualAccountLogin.setPassword(null);
        virtualAccountLogin.setDescription("");
        virtualAccountLogin.setFlags(LinkCompare.getLinkCompare(buyUrl));

        dbManager.updateAccountLogin(virtualAccountLogin);

        AccountWeb virtualAccount = new AccountWeb();
        virtualAccount.setId(-2147483648L);
        virtualAccount.setUrl(buyUrl);
        virtualAccount.setComment("");
        virtualAccount.setName(context.getString(R.string.app_name));

        return virtualAccount;
    }


}
