/*
 * Web-account shared item that adds login and account ids, a login name, a description, a URL and
 * a URL bitmask, and picks a display name from the description or the login.
 */
package com.cyvatro.android.spsl.model;

import android.text.TextUtils;

public class SharedWebItem extends SharedItem {

    /**
     * Boxed, so null marks ids that SharedItemDetailWebLoader has not filled in yet.
     */
    public Integer idLogin;
    public Integer idAccount;

    public String login;
    public String description;
    /**
     * Primitive, so it starts at 0 rather than null.
     */
    public long urlBitmask;
    public String url;

    /**
     * Fixes type to WEB_ACCOUNT and leaves every other field unset.
     */
    public SharedWebItem() {
        super(SharedItemType.WEB_ACCOUNT);
    }

    public SharedWebItem(
         String id,
         String name,
         String sharedItemOwner,
         SharedItemRole role,
         SharedItemStatus status
    ) {
        super(SharedItemType.WEB_ACCOUNT, id, name, sharedItemOwner, role, status);
    }

    public Integer getIdLogin() {
        return idLogin;
    }

    public void setIdLogin(Integer idLogin) {
        this.idLogin = idLogin;
    }

    public Integer getIdAccount() {
        return idAccount;
    }

    public void setIdAccount(Integer idAccount) {
        this.idAccount = idAccount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUrlBitmask() {
        return urlBitmask;
    }

    public void setUrlBitmask(long urlBitmask) {
        this.urlBitmask = urlBitmask;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getAccountName() {
        String result;

        // TextUtils.isEmpty treats null and "" alike. A description of "Work mail" is returned as
        // is, while a null or empty description falls back to login, which may itself be null.
        if (TextUtils.isEmpty(getDescription())) {
            result = getLogin();
        } else {
            result = getDescription();
        }

        return result;
    }
}
