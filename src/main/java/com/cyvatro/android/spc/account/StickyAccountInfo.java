/*
 * Holds an immutable snapshot of account licence data and derives status from it: expiry date,
 * free-or-expired, lifetime and an expire-soon warning. A zero expiration means there is no expiry
 * date and is treated as lifetime. LOCKED is a shared default snapshot with no username, a free
 * licence and autobilling disabled.
 */
package com.cyvatro.android.spc.account;

import com.cyvatro.android.spc.api.model.SpcAutobilling;

import java.util.Calendar;
import java.util.Date;

public class StickyAccountInfo {
    /**
     * This field is not final, so willExpireSoon uses whatever value it holds at the time of the
     * call.
     */
    public static int EXPIRE_SOON_DAY_LIMIT = 10;
    public static final StickyAccountInfo LOCKED = new StickyAccountInfo();

    public final String username;
    public final SpLicType licType;
    public final long millisExpiration;
    public final boolean isTeam;
    public final boolean isTeamAdmin;
    public final SpcAutobilling spcAutobilling;

    public StickyAccountInfo() {
        this.username = null;
        this.licType = SpLicType.FREE;
        this.millisExpiration = 0L;
        this.isTeam = false;
        this.isTeamAdmin = false;
        this.spcAutobilling = SpcAutobilling.DISABLED;
    }

    public StickyAccountInfo(String username,
                             SpLicType licType,
                             long millisExpiration,
                             boolean isTeam,
                             boolean isTeamAdmin,
                             SpcAutobilling spcAutobilling) {
        this.username = username;
        this.licType = licType;
        this.millisExpiration = millisExpiration;
        this.isTeam = isTeam;
        this.isTeamAdmin = isTeamAdmin;
        this.spcAutobilling = spcAutobilling;
    }

    public boolean isTeam() {
        return isTeam;
    }

    public boolean isTeamAdmin() {
        return isTeamAdmin;
    }

    public SpcAutobilling getSpcAutobilling() {
        return spcAutobilling;
    }

    public String getUsername() {
        return username;
    }

    public SpLicType getLicType() {
        return licType;
    }

    public long getMillisExpiration() {
        return millisExpiration;
    }

    public Date getDateExpiration() {
        if (0 == millisExpiration) return null;
        return new Date(millisExpiration);
    }

    /**
     * A free licence always counts. Otherwise a zero expiration counts as never expired, and any
     * other value is compared with the current time.
     */
    public boolean isFreeOrExpired() {
        if (null != licType && SpLicType.FREE == licType) {
            return true;
        }

        if (0 == millisExpiration) {
            return false;
        }

        return millisExpiration < System.currentTimeMillis();
    }

    public boolean isLifeTime() {
        // Zero counts as lifetime, and so does any expiration at or after a fixed calendar cutoff
        // set in the device's default time zone.
        if(millisExpiration == 0) return true;
        Calendar c = Calendar.getInstance();
        c.set(2037, 0, 1, 0, 0, 0);
        return millisExpiration >= c.getTimeInMillis();
    }

    private Integer getDaysToExpire() {
        if (isLifeTime()) return null;
        // Integer division truncates toward zero: 9.5 days ahead gives 9, and an expiration
        // already past gives zero or a negative count.
        return (int) ((millisExpiration - new Date().getTime())/1000/60/60/24);
    }

    public boolean willExpireSoon() {
        Integer e = getDaysToExpire();
        if (null == e) return false;
        // Lifetime accounts never warn. An already expired account gives a count of zero or less,
        // so it also returns true.
        return e < EXPIRE_SOON_DAY_LIMIT;
    }

    /**
     * Team accounts qualify whatever their expiry. Other accounts need a current non-free licence
     * with autobilling enabled.
     */
    public boolean isTeamLicenseOrAutobilling() {
        return this.isTeam() || (
                !this.isFreeOrExpired() &&
                SpcAutobilling.ENABLED == this.getSpcAutobilling()
        );
    }
}
