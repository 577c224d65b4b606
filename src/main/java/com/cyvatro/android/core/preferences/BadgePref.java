/*
 * Stores a badge count and a show-notifications flag in the private preferences section named by
 * PREF_SECTION. getInstance lazily creates one shared object, and every instance reads the same
 * section.
 */
package com.cyvatro.android.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

public class BadgePref {

    public static BadgePref instance;

    public static BadgePref getInstance() {
        if (instance == null)
            instance = new BadgePref();
        return instance;
    }

    public final static String PREF_SECTION = "badges_preferences";

    public final static String BADGE_COUNT = "badge_count";
    public final static String BADGE_COUNT_NOTIFICATIONS = "badge_count_notifications";

    public final SharedPreferences sharedPreferences;

    public BadgePref() {
        sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext(), PREF_SECTION, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * following get already sees the new value.
     */
    public void setBadgeCount(int badgeCount) {
        sharedPreferences.edit().putInt(BADGE_COUNT, badgeCount).apply();
    }

    public void setShowBadgeCountNotifications(boolean show) {
        sharedPreferences.edit().putBoolean(BADGE_COUNT_NOTIFICATIONS, show).apply();
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public Integer getBadgeCount() {
        return sharedPreferences.getInt(BADGE_COUNT, 0);
    }

    public boolean getShowBadgeCountNotifications() {
        return sharedPreferences.getBoolean(BADGE_COUNT_NOTIFICATIONS, false);
    }

}
