/*
 * Keeps the password history in the SPDB database through the app's SPDBManager. openStorage
 * fetches the manager, and each other call passes its dbHandle to the spdb interface, where a
 * status of 0 means success. No entries are held in this object.
 */
package com.cyvatro.android.misc.passgen;

import android.content.Context;

import com.selvalix.spdb.iface.data.WLong;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.model.passhistory.PasswordHistoryEntry;

public class PassHistorySPDB implements PasswordHistoryInterface {

    public boolean isOpened = false;
    public SPDBManager spdbManager;

    @Override
    public boolean isOpened() {
        return isOpened;
    }

    /**
     * This always succeeds and must run first, since spdbManager stays null until then.
     */
    @Override
    public boolean openStorage(Context context) {
        spdbManager = CyvaTroApp.getAppContext().getSpAppManager().getSpdbManager();
        isOpened = true;
        return true;
    }

    @Override
    public boolean createEntry(String newPassword, String url) {
        // The WLong passed in is not read afterwards.
        return spdbManager.spdb.PwdHistory_CreateEntry(spdbManager.dbHandle, newPassword, url, new WLong()) == 0;
    }

    /**
     * Each getter loads the entry afresh, so reading the password, url and timestamp of one entry
     * loads it three times.
     */
    @Override
    public String getPasswordHistoryEntry(long entry) {
        PasswordHistoryEntry pwHistoryEntry = new PasswordHistoryEntry();
        if (pwHistoryEntry.load(spdbManager, entry) == 0) return pwHistoryEntry.getPassword();
        return null;
    }

    @Override
    public String getUrlHistoryEntry(long entry) {
        PasswordHistoryEntry pwHistoryEntry = new PasswordHistoryEntry();
        if (pwHistoryEntry.load(spdbManager, entry) == 0) return pwHistoryEntry.getUrl();
        return null;
    }

    @Override
    public long getPasswordHistoryEntryTimestamp(long entry) {
        PasswordHistoryEntry pwHistoryEntry = new PasswordHistoryEntry();
        if (pwHistoryEntry.load(spdbManager, entry) == 0) return pwHistoryEntry.getCreated();
        return -1;
    }

    @Override
    public long getEntryCount() {
        // The call's status is not checked; the count starts at 0 before the call.
        WLong count = new WLong(0);
        spdbManager.spdb.PwdHistory_GetEntryCount(spdbManager.dbHandle, count);
        return count.getValue();
    }

    @Override
    public boolean clearStorage() {
        return spdbManager.spdb.PwdHistory_Clear(spdbManager.dbHandle) == 0;
    }
}
