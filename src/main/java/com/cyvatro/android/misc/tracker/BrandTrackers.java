/*
 * No-op tracking hooks that ignore their first argument: brandFrwTrackScreenPlugin returns the
 * page unchanged and trackExpirationActivity always returns false.
 */
package com.cyvatro.android.misc.tracker;

public class BrandTrackers {

    @SuppressWarnings("unused")
    public static String brandFrwTrackScreenPlugin(Object tracker, String page) {
        return page;
    }

    @SuppressWarnings("unused")
    public static boolean trackExpirationActivity(Object activity) {
        return false;
    }
}
