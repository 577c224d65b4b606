/*
 * Reads and writes app-wide settings in the preferences returned by SharedPreferencesProvider: the
 * activation version, sharing-center counters, the autofill version and update time, the last home
 * call time, and the remembered browser choice. The Dagger singleton holds both a plain
 * SharedPreferences and an RxSharedPreferences over that same object, so the observable tab
 * preference sees writes made through either. The legacy getInstance fetches the object from the
 * injector.
 */
package com.cyvatro.android.core.preferences;

import android.app.Application;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.apps.RememberChoicePreference;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DefaultPref {

    /**
     * Returned by getLifetimeActivatedVersion while no version has been stored.
     */
    public static final int DEFAULT_LIFETIME_ACTIVATED_VERSION = -1;

    public static final String LAST_HOMECALL = "lastHomeCall";

    public static final String LIFETIME_ACTIVATED_VERSION = "lifetime_activated_for_version";

    public static final String REMEMBER_CHOICE_BROWSER = "remember_my_choice";
    public static final String REMEMBER_CHOICE_BROWSERPKG = "remember_my_choice_browser";

    public static final String AUTOFILL_VERSION = "autoFill_version_ffe";

    public static final String LAST_AUTOFILL_UPDATE = "autoFill_updated_ffe";

    public static final String SHARING_CENTER_PENDING_COUNT = "sharing_center_pending_count";

    public static final String SHARING_CENTER_TAB = "sharing_center_tab";

    public final SharedPreferences sharedPreferences;
    public final RxSharedPreferences rxSharedPreferences;

    public final Preference<Integer> sharingCenterTabPreference;

    @Deprecated
    public static DefaultPref getInstance() {
        return InjectorKt.getLegacyInjector().getDefaultPref();
    }

    /**
     * Every setter below uses apply(), so memory is updated at once and disk writes happen in the
     * background.
     */
    @Inject public DefaultPref(Application context) {
        sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(context);
        rxSharedPreferences = RxSharedPreferences.create(sharedPreferences);

        // Created once and kept, so all subscribers share one Preference for the tab index, which
        // reads 0 until it is set.
        sharingCenterTabPreference = rxSharedPreferences.getInteger(SHARING_CENTER_TAB, 0);
    }

    public void setLifetimeActivatedVersion(int version) {
        sharedPreferences.edit().putInt(LIFETIME_ACTIVATED_VERSION, version).apply();
    }

    public int getLifetimeActivatedVersion() {
        return sharedPreferences.getInt(LIFETIME_ACTIVATED_VERSION, DEFAULT_LIFETIME_ACTIVATED_VERSION);
    }

    public void setSharingCenterPendingItemsCount(int pendingItemsCount) {
        sharedPreferences.edit().putInt(SHARING_CENTER_PENDING_COUNT, pendingItemsCount).apply();
    }

    public int getSharingCenterPendingItemsCount() {
        return sharedPreferences.getInt(SHARING_CENTER_PENDING_COUNT, 0);
    }

    public Preference<Integer> getSharingCenterTabPreference() {
        return sharingCenterTabPreference;
    }

    public void setAutofillVersion(int version) {
        sharedPreferences.edit().putInt(DefaultPref.AUTOFILL_VERSION, version).apply();
    }

    public int getAutofillVersion() {
        // Unlike the other numeric settings, the autofill version starts at 1 rather than 0.
        return sharedPreferences.getInt(DefaultPref.AUTOFILL_VERSION, 1);
    }

    /**
     * Stored as a long; getLastHomeCall gives 0 when no call has been recorded.
     */
    public void setLastHomeCall(long timeMillis) {
        sharedPreferences.edit().putLong(LAST_HOMECALL, timeMillis).apply();
    }

    public long getLastHomeCall() {
        return sharedPreferences.getLong(LAST_HOMECALL, 0);
    }

    public void setLastAutoFillUpdate(long version) {
        sharedPreferences.edit().putLong(DefaultPref.LAST_AUTOFILL_UPDATE, version).apply();
    }

    public long getLastAutoFillUpdate() {
        return sharedPreferences.getLong(DefaultPref.LAST_AUTOFILL_UPDATE, 0);
    }

    /**
     * Each call returns a new wrapper, but all of them read and write the same two keys, so they
     * never diverge.
     */
    public RememberChoicePreference getRememberChoiceBrowserPreference() {
        return new ChoiceForBrowserRememberPreference();
    }

    /**
     * A non-static inner class, so it reaches the enclosing sharedPreferences; its private
     * constructor leaves getRememberChoiceBrowserPreference as the only way to create one.
     */
    public class ChoiceForBrowserRememberPreference implements RememberChoicePreference {

        private ChoiceForBrowserRememberPreference() {
        }

        @Override
        public boolean isRememberChoiceEnabled() {
            return isRememberChoiceBrowser();
        }

        @Override
        public void setRememberChoiceEnabled(final boolean enabled) {
            setRememberChoiceBrowser(enabled);
        }

        @Override
        public String getRememberChoicePackage() {
            return getRememberChoiceBrowserpkg();
        }

        @Override
        public void setRememberChoicePackage(final String packageName) {
            setRememberChoiceBrowserpkg(packageName);
        }

        private void setRememberChoiceBrowser(boolean rememberBrowserChoice) {
            sharedPreferences.edit().putBoolean(REMEMBER_CHOICE_BROWSER, rememberBrowserChoice).apply();
        }

        private boolean isRememberChoiceBrowser() {
            // Remembering the browser choice is on by default until it is explicitly turned off.
            return sharedPreferences.getBoolean(REMEMBER_CHOICE_BROWSER, true);
        }

        private void setRememberChoiceBrowserpkg(String browserPackage) {
            sharedPreferences.edit().putString(REMEMBER_CHOICE_BROWSERPKG, browserPackage).apply();
        }

        private String getRememberChoiceBrowserpkg() {
            // With nothing stored, the remembered package is the app's own package name, taken
            // from the application context.
            return sharedPreferences.getString(REMEMBER_CHOICE_BROWSERPKG, CyvaTroApp.getAppContext().getPackageName());
        }
    }
}
