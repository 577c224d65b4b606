// Stand-in for com.crashlytics.android.Crashlytics (crash reporting, not served by any registry
// this project reaches). It accepts the user identifier, keys and exceptions the app reports and
// keeps them in memory and in the local log; nothing is sent anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> keys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static volatile String userIdentifier;

    @Override
    protected void onStart(Context context) {
        Log.i(TAG, "crash reporting kit registered (local only)");
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        if (key == null) {
            return;
        }
        keys.put(key, value);
    }

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.w(TAG, "non-fatal (user " + userIdentifier + ", keys " + keys + ")", throwable);
    }
}
