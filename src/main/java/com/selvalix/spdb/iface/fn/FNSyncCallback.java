package com.selvalix.spdb.iface.fn;

import com.selvalix.spdb.iface.data.WLong;

/**
 * Reports each record a database synchronization inserted or updated, on the calling thread,
 * before the synchronization returns. pUser is the callback_context it was given. A non-zero
 * return stops the reports, and the synchronization returns SPDB_RET_CALLBACK_TERMINATES.
 */
public interface FNSyncCallback {
    int callback(WLong wlGUID, WLong wlCommand, WLong wlType, WLong wlStatus, WLong join, Object pUser);
}
