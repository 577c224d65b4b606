/*
 * Holds one password history record, a password and its URL, kept as bytes through XHelper and
 * exposed as strings by the getters and setters. load fills the entry from the database through
 * man.spdb, reading the results out of the W* wrapper objects. Equality depends only on the id.
 */
package com.cyvatro.android.model.passhistory;

import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.selvalix.spdb.iface.data.WTimestamp;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.enc.XHelper;
import com.cyvatro.android.model.SPItem;

public class PasswordHistoryEntry extends SPItem {

    public byte[] password;
    public byte[] url;

    public PasswordHistoryEntry() {
        super((byte) 10);
    }

    public String getPassword() {
        return XHelper.getUnxoredString(password);
    }

    public void setPassword(String password) {
        this.password = XHelper.getXoredBytes(password);
    }

    public String getUrl() {
        return XHelper.getUnxoredString(url);
    }

    public void setUrl(String url) {
        this.url = XHelper.getXoredBytes(url);
    }
    
    public int load(SPDBManager man, long id) {
        WLong pid = new WLong();
        WString ppass = new WString();
        WString purl = new WString();
        WTimestamp pcreated = new WTimestamp();
        // The call writes its results into the wrappers. The fields below are copied from them
        // whatever retC is, so callers must check the returned code before using the entry.
        int retC = man.spdb.PwdHistory_GetEntry(man.dbHandle, id, pid, ppass, purl, pcreated);

        this.setId(pid.getValue());
        this.setPassword(ppass.getValue());
        this.setUrl(purl.getValue());
        this.setCreated(pcreated.getValue());
        
        return retC;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PasswordHistoryEntry)) {
            return false;
        }

        PasswordHistoryEntry other = (PasswordHistoryEntry) obj;
        return this.getId() == other.getId();
    }
    
}
