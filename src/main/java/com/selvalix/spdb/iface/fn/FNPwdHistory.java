package com.selvalix.spdb.iface.fn;

import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;

/**
 * Called once per password history entry, oldest first. pUser is the additional object the
 * enumeration was given. Return 0 to go on; any other value stops the enumeration.
 */
public interface FNPwdHistory {
    int callback(WLong wlID, WString wtsOldPassword, WString wtsNewPassword, WTimestamp timeChanged, Object pUser);
}
