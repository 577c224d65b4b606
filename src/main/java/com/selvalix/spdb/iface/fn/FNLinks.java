package com.selvalix.spdb.iface.fn;

import com.selvalix.spdb.iface.data.WLong;

/**
 * Called once per record, on the calling thread, before the enumeration returns. The first
 * argument is the user_data the enumeration was given, the last its additional object. Return 0 to
 * go on; any other value stops the enumeration, which then returns SPDB_RET_CALLBACK_TERMINATES.
 * One call per link of a login to an account other than its owner.
 */
public interface FNLinks {
    int callback(WLong wlSource, WLong wlLoginId, WLong wlAccId, Object pUser);
}
