/*
 * Stores the app's settings in one private SharedPreferences file: protection flags, lock pattern
 * and PIN strings, timestamps, sync options, rating state and feature toggles. Most values are
 * read and written through plain getters and setters, and each setter calls apply(). A few keys
 * also get RxSharedPreferences Preference wrappers, created once in the constructor over the same
 * file, so callers can observe changes. subscribeSecureScreen turns one of these observables into
 * FLAG_SECURE on a window. getAutoLogOffDelay also reads the app's default preferences file to
 * carry out a one-time migration.
 */
package com.cyvatro.android.core.preferences;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Dagger gives out one instance for each component that holds this scope, so the constructor's
 * Preference wrappers are shared by all callers that get it injected.
 */
@Singleton
public class SettingsPref {

    /**
     * getAutoLogOffDelay returns this when no delay is stored and the migration branch does not
     * apply.
     */
    public static final int DEFAULT_AUTOLOGOFF_DELAY = 5;
    public static final int DEFAULT_CHANGELOG_DISPLAYED_VERSION = -1;

    /**
     * A value of -1 means nothing was ever recorded, so callers of the timestamp getters must
     * treat -1 as absent rather than as a real time.
     */
    public static final long DEFAULT_TIMESTAMP = -1;
    public static final long DEFAULT_LAST_SYNC_TIMESTAMP = -1;

    /**
     * These are keys inside the PREF_SECTION file, and renaming one leaves values already stored
     * under the old key unread.
     */
    public static final String AUTO_LOG_OFF_DELAY = "autologoff_delay";
    public static final String WIFI_ONLY_SYNC = "wifi_only";
    public static final String AUTO_SYNC = "auto_sync";
    /**
     * This is the name of the file the constructor opens in MODE_PRIVATE.
     */
    public static final String PREF_SECTION = "sticky_password_settings";
    public static final String NEED_TO_DISPLAY_AUTOFILL = "need_to_display_autofill";
    public static final String APP_PROTECTION = "app_protection";
    public static final String LOCKPATTERN = "lockpattern";
    public static final String LOCKPATTERN_PROTECTION = "lockpattern_protection";
    public static final String PIN = "pin";
    public static final String PIN_PROTECTION = "pin_protection";
    public static final String FINGERPRINT_PROTECTION = "fingerprint_protection";
    public static final String LAST_UNLOCK_TIMESTAMP = "last_unlock_timestamp";
    public static final String LAST_SHOW_EXP_DIALOG_TIMESTAMP = "last_show_exp_dialog_timestamp";
    public static final String LAST_SYNC_TIMESTAMP = "last_sync_timestamp";
    public static final String SYNC_METHOD = "sync_methods";
    public static final String RATED_OR_REJECTED = "rated_or_rejected";
    public static final String RATING_DIALOG_START_DATE = "rating_dialog_start_date";
    public static final String SECURE_SCREEN = "secure_screen";
    /**
     * This is a prefix, not a full key: setEnabledFF_X and isEnabledFF_X append the caller's token
     * to it.
     */
    public static final String ENABLED_FF_X = "enable_ff_";

    public static final String ENABLED_FAB = "enable_fab";

    public static final String OVERRIDE_NOTIFICATION_BEHAVIOR = "override_notification_behavior";

    public static final String UA_UPGRADE_2 = "UaUpgrade2";

    public static final String QA_CONSISTENCY_CHECK = "consistency_check";
    public static final String QA_FAVICON_LOADING = "favicons_loading";
    public static final String QA_TRAFFIC_MONITOR = "traffic_monitor";

    public final SharedPreferences sharedPreferences;

    /**
     * It is built over the same sharedPreferences, so the Preference wrappers and the raw get/put
     * calls read and write the same stored values.
     */
    public final RxSharedPreferences rxSharedPreferences;

    /**
     * The defaults are fixed here: consistency check, traffic monitor and secure screen default to
     * false, favicon loading to true, and sync method to 1.
     */
    public final Preference<Boolean> checkConsistencyPreference;
    public final Preference<Boolean> trafficMonitorPreference;
    public final Preference<Boolean> faviconLoadingPreference;
    public final Preference<Boolean> secureScreenPreference;
    public final Preference<Integer> syncMethodPreference;

    /**
     * Fetches the instance from the legacy injector, for code that cannot have it injected.
     */
    @Deprecated
    public static SettingsPref getInstance() {
        return InjectorKt.getLegacyInjector().getSettingsPref();
    }

    @Inject
    public SettingsPref(Application application) {
        // The order matters: the rx wrapper needs sharedPreferences, and the Preference fields
        // below need the wrapper.
        this.sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(application, PREF_SECTION, Context.MODE_PRIVATE);
        rxSharedPreferences = RxSharedPreferences.create(sharedPreferences);

        checkConsistencyPreference = rxSharedPreferences.getBoolean(QA_CONSISTENCY_CHECK, false);
        trafficMonitorPreference = rxSharedPreferences.getBoolean(QA_TRAFFIC_MONITOR, false);
        faviconLoadingPreference = rxSharedPreferences.getBoolean(QA_FAVICON_LOADING, true);
        secureScreenPreference = rxSharedPreferences.getBoolean(SECURE_SCREEN, false);
        syncMethodPreference = rxSharedPreferences.getInteger(SYNC_METHOD, 1);
    }

    public void setAppProtection(boolean enabled) {
        sharedPreferences.edit().putBoolean(APP_PROTECTION, enabled).apply();
    }

    /**
     * The default is true, so app protection counts as on until something stores false.
     */
    public boolean isAppProtection() {
        return sharedPreferences.getBoolean(APP_PROTECTION, true);
    }

    public void setLockpatternProtection(boolean enabled) {
        sharedPreferences.edit().putBoolean(LOCKPATTERN_PROTECTION, enabled).apply();
    }

    public boolean isLockpatternProtection() {
        return sharedPreferences.getBoolean(LOCKPATTERN_PROTECTION, false);
    }

    public void setLockpattern(String lockpatternValue) {
        sharedPreferences.edit().putString(LOCKPATTERN, lockpatternValue).apply();
    }

    /**
     * Returns null when no pattern has been stored, and callers must handle that.
     */
    public String getLockpattern() {
        return sharedPreferences.getString(LOCKPATTERN, null);
    }

    public void setPinProtection(boolean enabled) {
        sharedPreferences.edit().putBoolean(PIN_PROTECTION, enabled).apply();
    }

    public boolean isPinProtection() {
        return sharedPreferences.getBoolean(PIN_PROTECTION, false);
    }

    public void setPin(String pinValue) {
        sharedPreferences.edit().putString(PIN, pinValue).apply();
    }

    /**
     * Returns null when no PIN has been stored.
     */
    public String getPin() {
        return sharedPreferences.getString(PIN, null);
    }

    public void setFingerprintProtection(boolean enabled) {
        sharedPreferences.edit().putBoolean(FINGERPRINT_PROTECTION, enabled).apply();
    }

    public boolean isFingerprintProtection() {
        return sharedPreferences.getBoolean(FINGERPRINT_PROTECTION, false);
    }

    /**
     * This class can only clear the flag; nothing here sets it back to true, so the default of
     * true holds only until the first call.
     */
    public void unsetNeedToDisplayAutofill() {
        sharedPreferences.edit().putBoolean(NEED_TO_DISPLAY_AUTOFILL, false).apply();
    }

    public boolean isNeedToDisplayAutofill() {
        return sharedPreferences.getBoolean(NEED_TO_DISPLAY_AUTOFILL, true);
    }

    public void setUaUpgrade2(boolean enabled) {
        sharedPreferences.edit().putBoolean(UA_UPGRADE_2, enabled).apply();
    }

    public boolean isUaUpgrade2() {
        return sharedPreferences.getBoolean(UA_UPGRADE_2, false);
    }

    public void setLastShowExpDialogTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(LAST_SHOW_EXP_DIALOG_TIMESTAMP, timestamp).apply();
    }

    public long getLastShowExpDialogTimestamp() {
        return sharedPreferences.getLong(LAST_SHOW_EXP_DIALOG_TIMESTAMP, DEFAULT_TIMESTAMP);
    }

    public void setLastUnlockTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(LAST_UNLOCK_TIMESTAMP, timestamp).apply();
    }

    public long getLastUnlockTimestamp() {
        return sharedPreferences.getLong(LAST_UNLOCK_TIMESTAMP, DEFAULT_TIMESTAMP);
    }

    public void setLastSyncTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(LAST_SYNC_TIMESTAMP, timestamp).apply();
    }

    public long getLastSyncTimestamp() {
        return sharedPreferences.getLong(LAST_SYNC_TIMESTAMP, DEFAULT_LAST_SYNC_TIMESTAMP);
    }

    /**
     * Writes through the Preference wrapper, so subscribers of syncMethodObservable receive the
     * new value.
     */
    public void setSyncMethod(int syncMethod) {
        syncMethodPreference.set(syncMethod);
    }

    @Deprecated
    public int getSyncMethod() {
        return syncMethodPreference.get();
    }

    /**
     * The observable emits the stored value (or 1 when nothing is stored) on subscribe, then each
     * later change.
     */
    public Observable<Integer> syncMethodObservable() {
        return syncMethodPreference.asObservable();
    }

    public void setAutoSync(boolean enabled) {
        sharedPreferences.edit().putBoolean(AUTO_SYNC, enabled).apply();
    }

    public boolean isAutoSync() {
        return sharedPreferences.getBoolean(AUTO_SYNC, true);
    }

    public void setWifiOnlySync(boolean enabled) {
        sharedPreferences.edit().putBoolean(WIFI_ONLY_SYNC, enabled).apply();
    }

    public boolean isWifiOnlySync() {
        return sharedPreferences.getBoolean(WIFI_ONLY_SYNC, false);
    }

    public void setAutoLogOffDelay(int timeInMin) {
        sharedPreferences.edit().putInt(AUTO_LOG_OFF_DELAY, timeInMin).apply();
    }

    /**
     * The migration uses a marker in the default preferences file, CyvaTroApp's context, and both
     * files are read on every call.
     */
    public int getAutoLogOffDelay() {
        // we need to check changelog and upgrade - this check should run just one time after update
        SharedPreferences old = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext());
        // Example: if the old file holds changelog_displayed_for_version = 7 and no
        // autologoff_delay is stored, 0 is stored and returned, and the marker is reset to -1. The
        // branch is then false from the next call on, which simply reads the stored 0. If a delay
        // is already stored, the marker is left alone and the stored delay is returned.
        if (old.getInt("changelog_displayed_for_version", -1) != -1 && sharedPreferences.getInt(AUTO_LOG_OFF_DELAY, -1) == -1) {
            sharedPreferences.edit().putInt(AUTO_LOG_OFF_DELAY, 0).apply();
            old.edit().putInt("changelog_displayed_for_version", -1).apply();
            return 0;
        }
        // With nothing stored and no migration to do, this yields DEFAULT_AUTOLOGOFF_DELAY, which
        // is 5.
        return sharedPreferences.getInt(AUTO_LOG_OFF_DELAY, DEFAULT_AUTOLOGOFF_DELAY);
    }

    public void setRatedOrRejected(boolean status) {
        sharedPreferences.edit().putBoolean(RATED_OR_REJECTED, status).apply();
    }

    public boolean isRatedOrRejected() {
        return sharedPreferences.getBoolean(RATED_OR_REJECTED, false);
    }

    public void setNextRatingDialogStartTs(long time) {
        sharedPreferences.edit().putLong(RATING_DIALOG_START_DATE, time).apply();
    }

    public long getNextRatingDialogStartTs() {
        // Returns -1 when no start time has been set.
        return sharedPreferences.getLong(RATING_DIALOG_START_DATE, DEFAULT_TIMESTAMP);
    }

    public void setSecureScreen(boolean secure) {
        // Writing through the Preference wrapper makes each window subscribed via
        // subscribeSecureScreen update its flag.
        secureScreenPreference.set(secure);
    }

    public boolean isSecureScreen() {
        return secureScreenPreference.get();
    }

    public Disposable subscribeSecureScreen(Activity activity) {
        return subscribeSecureScreen(activity.getWindow());
    }

    /**
     * The subscription captures the window and stays active until the returned Disposable is
     * disposed, so the caller must dispose it when the window or activity is finished.
     */
    public Disposable subscribeSecureScreen(Window window) {
        return secureScreenPreference //
                .asObservable()
                .subscribe(secure -> {
                    // Example: setSecureScreen(true) emits true and adds FLAG_SECURE, and a later
                    // false clears it; the first emission applies the current stored value
                    // immediately.
                    if (secure) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                });

    }

    public void setEnabledFab(boolean enabled) {
        sharedPreferences.edit().putBoolean(ENABLED_FAB, enabled).apply();
    }

    public boolean isEnabledFab() {
        return sharedPreferences.getBoolean(ENABLED_FAB, true);
    }

    public void setOverrideNotifications(boolean overrideNotifications) {
        sharedPreferences.edit().putBoolean(OVERRIDE_NOTIFICATION_BEHAVIOR, overrideNotifications).apply();
    }

    public boolean isOverrideNotifications() {
        return sharedPreferences.getBoolean(OVERRIDE_NOTIFICATION_BEHAVIOR, false);
    }

    /**
     * The key is the prefix plus the token, so token "abc" gives "enable_ff_abc", and a null token
     * gives "enable_ff_null" by string concatenation.
     */
    public void setEnabledFF_X(String token, boolean enabled) {
        sharedPreferences.edit().putBoolean(ENABLED_FF_X + token, enabled).apply();
    }

    public boolean isEnabledFF_X(String token) {
        // Returns false for any token that was never set.
        return sharedPreferences.getBoolean(ENABLED_FF_X + token, false);
    }

    /**
     * Returns the same instance as the public field, so observers of either see the same changes.
     */
    public Preference<Boolean> getCheckConsistencyPreference() {
        return checkConsistencyPreference;
    }

    public Preference<Boolean> getFaviconLoadingPreference() {
        return faviconLoadingPreference;
    }

    public Preference<Boolean> getTrafficMonitorPreference() {
        return trafficMonitorPreference;
    }
}
