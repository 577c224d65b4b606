/*
 * Contract for password history stores: open first, then add entries, count them, read password,
 * url and timestamp by index, and clear.
 */
package com.cyvatro.android.misc.passgen;

import android.content.Context;

public interface PasswordHistoryInterface {

    boolean isOpened();

    boolean openStorage(Context context);

    boolean createEntry(String newPassword, String url);

    String getPasswordHistoryEntry(long entry);

    String getUrlHistoryEntry(long entry);

    long getPasswordHistoryEntryTimestamp(long entry);

    long getEntryCount();

    boolean clearStorage();

}
