/*
 * Login item that keeps its username, password and description as byte arrays encoded through
 * XHelper, along with flags, an optional expiration date and an account id. Checks report a
 * password as reused by another login, as weak, or as old when it is expired or was last changed
 * more than a year ago.
 */
package com.cyvatro.android.model.acc;

import com.selvalix.spdb.iface.data.WTimestamp;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.enc.XHelper;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.passgen.PasswordCheck;
import com.cyvatro.android.model.SPItem;

import java.util.Calendar;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public class AccountLogin extends SPItem implements Cloneable {

    private byte[] username;
    public byte[] password;
    private byte[] description;
    public long flags;
    public LocalDate expiration;
    public long accountID;

    public AccountLogin() {
        super((byte) 3);
    }

    public boolean isSharingReadOnly() {
        // Compares the decoded password with a fixed marker string; no other field is consulted.
        return "{D9A79057-9254-4FB3-9F8F-F3F9356CCD07}".equals(this.getPassword());
    }

    /**
     * Scans every login in the manager and skips this item by id. A null current password never
     * matches, because only non-null stored passwords are compared.
     */
    public boolean isPasswordUsed(SpItemManager spItemManager) {
        String currentPassword = getPassword();
        for (AccountLogin login : spItemManager.getLogins()) {
            if (login.getId() != this.getId()
                    && login.getPassword() != null
                    && login.getPassword().equals(currentPassword)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPasswordWeak() {
        return PasswordCheck.isPasswordWeak(this.getPassword());
    }

    public boolean isPasswordOld() {
        Calendar now = Calendar.getInstance();
        Calendar passwordModifiedDate = Calendar.getInstance();
        // Uses the modified time when it is positive, otherwise falls back to the created time.
        long modifiedUnixValue = new WTimestamp(this.getModified()).getUnixValue();
        long createdUnixValue = new WTimestamp(this.getCreated()).getUnixValue();
        passwordModifiedDate.setTimeInMillis(modifiedUnixValue > 0 ? modifiedUnixValue : createdUnixValue);

        Calendar lastYearDate = Calendar.getInstance();
        // The same moment one year earlier; a password changed before it counts as old.
        lastYearDate.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);

        return isExpired(Instant.now()) || passwordModifiedDate.before(lastYearDate);
    }

    public final boolean isExpired(Instant now) {
        if (getExpiration() == null)
            return false;
        // Expiry begins at midnight on the expiration date in the device's time zone, so the login
        // is expired for that whole day. A null date never expires.
        return now.isAfter(getExpiration().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public String getUsername() {
        return XHelper.getUnxoredString(username);
    }

    public void setUsername(String username) {
        this.username = XHelper.getXoredBytes(username);
        // The plain username is also passed to setName, so the item's name follows the username.
        this.setName(username);
    }

    public String getPassword() {
        return XHelper.getUnxoredString(password);
    }

    public void setPassword(String password) {
        this.password = XHelper.getXoredBytes(password);
    }

    public String getDescription() {
        return XHelper.getUnxoredString(description);
    }

    public void setDescription(String description) {
        this.description = XHelper.getXoredBytes(description);
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public LocalDate getExpiration() {
        return expiration;
    }

    public void setExpiration(LocalDate expiration) {
        this.expiration = expiration;
    }

    public long getAccountID() {
        return accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountLogin)) {
            return false;
        }
        AccountLogin accountLogin = (AccountLogin) o;
        return getId() == accountLogin.getId();
    }

    public AccountLogin cloneLogin() {
        try {
            // The copy is shallow, so the byte arrays are shared with the original; setters assign
            // fresh arrays, while in-place edits would affect both. Returns null, after logging,
            // only if cloning is refused.
            return (AccountLogin) super.clone();
        } catch (CloneNotSupportedException e) {
            SpLog.logException(e);
            return null;
        }
    }
}
