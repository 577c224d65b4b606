/*
 * Connects the password generator's options and history to their sources. Options are read from
 * and written to the GenPassPref singleton, history goes through a PasswordHistoryInterface, and
 * GeneratePassword passes the current options to the SPDB generator. History calls do nothing or
 * return empty results until openStorage has succeeded.
 */
package com.cyvatro.android.misc.passgen;

import android.content.Context;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.cyvatro.android.core.preferences.GenPassPref;

import java.util.ArrayList;
import java.util.Collection;

public class TspGeneratePasswordSettings {

    public final PasswordHistoryInterface history;
    public final GenPassPref genPassPref = GenPassPref.getInstance();

    public TspGeneratePasswordSettings() {
        // Always uses the JSON-backed PassHistory store.
        history = PassHistoryProvider.getProvider("INTERNAL");
    }

    public boolean openStorage(Context context){
        return  history.openStorage(context);
    }

    /**
     * Returns false without touching storage when it is not open.
     */
    public boolean clearHistory(){
        if (history.isOpened()){
            return history.clearStorage();
        }
        return false;
    }

    /**
     * Dropped silently when storage is not open; the createEntry result is not passed on.
     */
    public void savePassword(String password, String url) {
        if (history.isOpened()){
            history.createEntry(password, url);
        }
    }

    /**
     * Builds a new item for each index from 0 to count-1, so the order follows the store's
     * indexes, which for PassHistory is oldest first. A failed read leaves a null password or url,
     * or timestamp -1, in that item.
     */
    public Collection<PassHistoryItem> getHistory(){
        ArrayList<PassHistoryItem> ret = new ArrayList<>();
        if (history.isOpened()){
            long count = history.getEntryCount();
            for (long i=0; i<count; i++) {
                PassHistoryItem item = new PassHistoryItem();
                item.setPassword(history.getPasswordHistoryEntry(i));
                item.setUrl(history.getUrlHistoryEntry(i));
                item.setTimestamp(history.getPasswordHistoryEntryTimestamp(i));
                ret.add(item);
            }
        }
        return ret;
    }

    public int getPasswordLength(){
        return genPassPref.getPasswordLength();
    }

    public void setPasswordLength(int passwordLength){
        genPassPref.setPasswordLength(passwordLength);
    }

    public String getSpecialSymbols(){
        return genPassPref.getSpecialSymbols();
    }

    public boolean isEnabledUpperCase(){
        return genPassPref.isEnabledUpperCase();
    }

    public void setEnabledUpperCase(boolean state){
        genPassPref.setEnabledUpperCase(state);
    }

    public boolean isEnabledLowerCase(){
        return genPassPref.isEnabledLowerCase();
    }

    public void setEnabledLowerCase(boolean state){
        genPassPref.setEnabledLowerCase(state);
    }

    public void setEnableNumbers(boolean state){
        genPassPref.setEnabledNumbers(state);
    }

    public boolean isEnabledNumbers(){
        return genPassPref.isEnabledNumbers();
    }

    public void setEnableSpecialSymbols(boolean state){
        genPassPref.setEnabledSpecialSymbols(state);
    }

    public boolean isEnabledSpecialSymbols(){
        return genPassPref.isEnabledSpecialSymbols();
    }

    public boolean isEnabledExcludeSimilarSymbols(){
        return genPassPref.isEnabledExcludeSimilarSymbols();
    }

    public void setEnabledExcludeSimilarSymbols(boolean state){
        genPassPref.setEnabledExcludeSimilarSymbols(state);
    }

    /**
     * Options are read from preferences at call time, so changes made through the setters apply to
     * the next call. A non-zero status returns an empty string, not null.
     */
    public String GeneratePassword(){
        WString generatedPassword = new WString();
        SPDBInterfaceImpl spdb = new SPDBInterfaceImpl();
        if (spdb.Pass_GeneratePassword(
                generatedPassword,
                new WLong(getPasswordLength()),
                new WString(getSpecialSymbols()),
                new WBoolean(isEnabledUpperCase()),
                new WBoolean(isEnabledLowerCase()),
                new WBoolean(isEnabledNumbers()),
                new WBoolean(isEnabledSpecialSymbols()),
                new WBoolean(isEnabledExcludeSimilarSymbols())
        ) == 0) {
            return generatedPassword.getValue();
        }
        return "";
    }

}
