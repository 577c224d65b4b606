/*
 * Holds one history entry for display, keeping password and url only in the byte form from
 * XHelper.getXoredBytes and converting back with getUnxoredString on each read. Equality compares
 * the JSON text built by toString.
 */
package com.cyvatro.android.misc.passgen;

import android.text.TextUtils;

import com.cyvatro.android.core.enc.XHelper;
import com.cyvatro.android.logging.SpLog;

import org.json.JSONObject;

public class PassHistoryItem {

    public byte[] password;
    public byte[] url;
    public long timestamp;

    public PassHistoryItem() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    @Override
    public String toString() {
        try {
            JSONObject pwdHistoryJSON = new JSONObject();
            pwdHistoryJSON.put("timestamp", String.valueOf(getTimestamp()));
            pwdHistoryJSON.put("pwd", getPassword());
            // A null or empty url becomes an empty string, so items differing only in that way
            // compare equal.
            pwdHistoryJSON.put("url", TextUtils.isEmpty(getUrl()) ? "" : getUrl());
            return pwdHistoryJSON.toString();
        } catch (Exception e){
            SpLog.logException(e);
        }
        return super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof PassHistoryItem))
            return false;
        // Items are equal when timestamp, password and url all match, for example two items with
        // timestamp 5, password "a" and no url.
        String otherModel = o.toString();
        String thisModel = this.toString();
        return thisModel.equals(otherModel);
    }
}
