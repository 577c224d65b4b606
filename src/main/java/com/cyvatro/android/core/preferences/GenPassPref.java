/*
 * Holds password-generator settings: the length, the special-symbol set, and five on/off switches
 * for character classes and similar-symbol exclusion. The constructor first asks SPDBInterfaceImpl
 * for the library's defaults and keeps them in fields, then opens a private preferences section.
 * Each getter returns the stored value or, if the key was never written, that default. getInstance
 * lazily creates one shared object, so the defaults are fetched once for it.
 */
package com.cyvatro.android.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.data.WBoolean;
import com.selvalix.spdb.iface.data.WLong;
import com.selvalix.spdb.iface.data.WString;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

public class GenPassPref {

    public static GenPassPref instance;

    /**
     * Created on first use; the shared object does not see later changes to the library defaults,
     * since they are read only in the constructor.
     */
    public static GenPassPref getInstance() {
        if (instance == null)
            instance = new GenPassPref();
        return instance;
    }

    public final static String PREF_SECTION = "TspPasswordGeneratorsSettings";

    public final static String PASSWORD_LENGTH = "password_length";
    public final static String SPECIAL_SYMBOLS = "special_symbols";
    public final static String ENABLED_UPPERCASE = "enabled_uppercase";
    public final static String ENABLED_LOWERCASE = "enabled_lowercase";
    public final static String ENABLED_NUMBERS = "enabled_numbers";
    public final static String ENABLED_SPECIAL_SYMBOLS = "enabled_special_symbols";
    public final static String ENABLED_EXCLUDE_SIMILAR_SYMBOLS = "enabled_exclude_similar_symbols";

    public final SharedPreferences sharedPreferences;

    /**
     * Fallback values filled once by the constructor; assigning them later changes what the
     * getters return for keys that are still unset.
     */
    public int defaultPasswordLength;
    public String defaultSpecialSymbolsString;
    public boolean defaultUpperCase;
    public boolean defaultLowerCase;
    public boolean defaultNumbers;
    public boolean defaultSpecialSymbols;
    public boolean defaultExcludeSimilars;

    public GenPassPref() {
        // Empty holder objects that Pass_PasswordDefaults fills in; their values are read only
        // after the call returns.
        WLong passwordLength = new WLong();
        WString specialSymbols = new WString();
        WBoolean upperCase = new WBoolean();
        WBoolean lowerCase = new WBoolean();
        WBoolean numbers = new WBoolean();
        WBoolean special = new WBoolean();
        WBoolean exclude = new WBoolean();

        // The third argument is a new holder passed in with 1024 and is not read back afterwards.
        new SPDBInterfaceImpl().Pass_PasswordDefaults(passwordLength, specialSymbols, new WLong(1024L), upperCase, lowerCase, numbers, special, exclude);

        defaultPasswordLength = (int) passwordLength.getValue();
        defaultSpecialSymbolsString = specialSymbols.getValue();
        defaultLowerCase = lowerCase.isValue();
        defaultUpperCase = upperCase.isValue();
        defaultNumbers = numbers.isValue();
        defaultSpecialSymbols = special.isValue();
        defaultExcludeSimilars = exclude.isValue();

        sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext(), PREF_SECTION, Context.MODE_PRIVATE);
    }

// PASSWORD_LENGTH

    public void setPasswordLength(int passwordLength) {
        // The value is not checked here: any int, including 0 or a negative number, is stored as
        // given.
        sharedPreferences.edit().putInt(PASSWORD_LENGTH, passwordLength).apply();
    }

    public Integer getPasswordLength() {
        // Boxed result; it falls back to defaultPasswordLength only when the key is absent, not
        // when a stored value is 0.
        return sharedPreferences.getInt(PASSWORD_LENGTH, defaultPasswordLength);
    }

// SPECIAL_SYMBOLS

    public void setSpecialSymbols(String specialSymbols) {
        sharedPreferences.edit().putString(SPECIAL_SYMBOLS, specialSymbols).apply();
    }

    public String getSpecialSymbols() {
        // A stored empty string is returned as is; only a missing key falls back to
        // defaultSpecialSymbolsString.
        return sharedPreferences.getString(SPECIAL_SYMBOLS, defaultSpecialSymbolsString);
    }

// ENABLED_UPPERCASE

    public void setEnabledUpperCase(boolean enabledUpperCase) {
        sharedPreferences.edit().putBoolean(ENABLED_UPPERCASE, enabledUpperCase).apply();
    }

    public boolean isEnabledUpperCase() {
        return sharedPreferences.getBoolean(ENABLED_UPPERCASE, defaultUpperCase);
    }

// ENABLED_LOWERCASE

    public void setEnabledLowerCase(boolean enabledLowerCase) {
        sharedPreferences.edit().putBoolean(ENABLED_LOWERCASE, enabledLowerCase).apply();
    }

    public boolean isEnabledLowerCase() {
        return sharedPreferences.getBoolean(ENABLED_LOWERCASE, defaultLowerCase);
    }

// ENABLED_NUMBERS

    public void setEnabledNumbers(boolean enabledNumbers) {
        sharedPreferences.edit().putBoolean(ENABLED_NUMBERS, enabledNumbers).apply();
    }

    public boolean isEnabledNumbers() {
        return sharedPreferences.getBoolean(ENABLED_NUMBERS, defaultNumbers);
    }

// ENABLED_SPECIAL_SYMBOLS

    public void setEnabledSpecialSymbols(boolean enabledSpecialSymbols) {
        sharedPreferences.edit().putBoolean(ENABLED_SPECIAL_SYMBOLS, enabledSpecialSymbols).apply();
    }

    public boolean isEnabledSpecialSymbols() {
        return sharedPreferences.getBoolean(ENABLED_SPECIAL_SYMBOLS, defaultSpecialSymbols);
    }

// ENABLED_EXCLUDE_SIMILAR_SYMBOLS

    public void setEnabledExcludeSimilarSymbols(boolean enabledExcludeSimilarSymbols) {
        sharedPreferences.edit().putBoolean(ENABLED_EXCLUDE_SIMILAR_SYMBOLS, enabledExcludeSimilarSymbols).apply();
    }

    public boolean isEnabledExcludeSimilarSymbols() {
        return sharedPreferences.getBoolean(ENABLED_EXCLUDE_SIMILAR_SYMBOLS, defaultExcludeSimilars);
    }

}
