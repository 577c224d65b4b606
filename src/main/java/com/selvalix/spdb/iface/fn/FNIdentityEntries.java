package com.selvalix.spdb.iface.fn;

import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;

/**
 * Called once per record, on the calling thread, before the enumeration returns. The first
 * argument is the user_data the enumeration was given, the last its additional object. Return 0 to
 * go on; any other value stops the enumeration, which then returns SPDB_RET_CALLBACK_TERMINATES.
 */
public interface FNIdentityEntries {
    int callback(WLong wlSource, WLong wlID, WString wtsName, WTimestamp timeCreated, WTimestamp timeModified,
                 WTimestamp timeDeleted, Object pUser);
}
