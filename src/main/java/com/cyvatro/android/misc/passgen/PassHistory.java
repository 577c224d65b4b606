/*
 * Keeps a password history as JSON objects in memory and mirrors it to the secure value
 * "password_history" as one JSON array string. openStorage loads and sorts the stored array, and
 * createEntry appends, re-sorts and rewrites the whole array. The getters read the in-memory list
 * by index, so index 0 is the oldest entry.
 */
package com.cyvatro.android.misc.passgen;

import android.content.Context;
import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.data.SecureValueManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassHistory implements PasswordHistoryInterface {

    public boolean isOpened = false;
    /**
     * Each object holds string fields timestamp, password and url, sorted oldest first after each
     * load and add.
     */
    public ArrayList<JSONObject> pwrds = new ArrayList<>();

    public PassHistory() {
    }

    @Override
    public boolean openStorage(Context context) {
        try {
            String strHistory = CyvaTroApp.getAppContext().getSpAppManager().getSecureValueManager().getSecureValue("password_history");
            // With nothing stored, the list is left as it is and the storage still counts as
            // opened.
            if (!TextUtils.isEmpty(strHistory)){
                // The list is cleared before parsing so reopening does not duplicate entries; a
                // parse error midway leaves only the entries read so far and isOpened false.
                pwrds.clear();
                JSONArray recoveryArray = new JSONArray(strHistory);
                for (int i = 0; i < recoveryArray.length(); i++) {
                    JSONObject question = recoveryArray.getJSONObject(i);
                    pwrds.add(question);
                }
                // Timestamps are stored as strings, so they are parsed to long to sort by number:
                // "900" comes before "1000", which a string comparison would reverse.
                Collections.sort(pwrds, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {
                        try {
                            long first = Long.parseLong(JsonHelper.getString(lhs,"timestamp"));
                            long second = Long.parseLong(JsonHelper.getString(rhs,"timestamp"));
                            return first < second ? -1 : first > second ? 1 : 0;
                        } catch (Exception e) {
                            SpLog.logException(e);
                            return 0;
                        }
                    }
                });
            }

            isOpened = true;
            return true;
        } catch (Exception e) {
            SpLog.logException(e);
            isOpened = false;
            return false;
        }
    }

    @Override
    public boolean isOpened() {
        return isOpened;
    }

    @Override
    public boolean createEntry(String newPassword, String url) {
        try {
            JSONObject recovery = new JSONObject();
            // Milliseconds since the epoch, stored as a string to match what the comparator
            // parses.
            recovery.put("timestamp", String.valueOf(System.currentTimeMillis()));
            recovery.put("password", newPassword);
            // A null or empty url is stored as an empty string.
            recovery.put("url", TextUtils.isEmpty(url) ? "" : url);
            pwrds.add(recovery);
            Collections.sort(pwrds, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    try {
                        long first = Long.parseLong(JsonHelper.getString(lhs,"timestamp"));
                        long second = Long.parseLong(JsonHelper.getString(rhs,"timestamp"));
                        return first < second ? -1 : first > second ? 1 : 0;
                    } catch (Exception e) {
                        SpLog.logException(e);
                        return 0;
                    }
                }
            });

            // The whole list is rewritten on every add, so storage holds the complete sorted
            // history.
            SecureValueManager secureStorageManager = CyvaTroApp.getAppContext().getSpAppManager().getSecureValueManager();
            JSONArray recoveryArray = new JSONArray();
            for (JSONObject q : pwrds) {
                recoveryArray.put(q);
            }

            secureStorageManager.setSecureValue("password_history", recoveryArray.toString());
            return true;
        } catch (Throwable e) {
            SpLog.logException(e);
            return false;
        }
    }

    @Override
    public String getPasswordHistoryEntry(long entry) {
        try{
            // The long index is cast to int; an index out of range throws and yields null.
            return JsonHelper.getString(pwrds.get((int) entry), "password");
        } catch (Exception e){
            SpLog.logException(e);
            return null;
        }
    }

    @Override
    public String getUrlHistoryEntry(long entry) {
        try{
            return JsonHelper.getString(pwrds.get((int) entry), "url");
        } catch (Exception e){
            SpLog.logException(e);
            return null;
        }
    }

    @Override
    public long getPasswordHistoryEntryTimestamp(long entry) {
        try{
            return Long.parseLong(JsonHelper.getString(pwrds.get((int) entry), "timestamp"));
        } catch (Exception e){
            SpLog.logException(e);
            // -1 marks a missing entry or an unparsable timestamp.
            return -1;
        }
    }

    @Override
    public long getEntryCount() {
        return pwrds.size();
    }

    @Override
    public boolean clearStorage() {
        SecureValueManager secureStorageManager = CyvaTroApp.getAppContext().getSpAppManager().getSecureValueManager();
        // Null is stored rather than an empty array; openStorage treats an empty value as no
        // history.
        secureStorageManager.setSecureValue("password_history", null);
        pwrds.clear();
        return true;
    }

}
