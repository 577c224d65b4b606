package com.selvalix.spdb.iface.fn;

import com.selvalix.spdb.iface.data.WString;

/**
 * Called once per user profile of a database file. pUser is the callbackdata the enumeration was
 * given. Return 0 to go on; any other value stops the enumeration.
 */
public interface FNUserInDatabase {
    int callback(WString wtsUserName, Object pUser);
}
