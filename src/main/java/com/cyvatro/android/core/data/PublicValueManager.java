/*
 * Stores plain string settings in SharedPreferences under a "public_" prefix, keeps each value
 * read or written in a memory map, and announces every write on a relay. Reads reach
 * SharedPreferences only on a cache miss; writes update cache and preferences, then publish the
 * unprefixed key.
 */
package com.cyvatro.android.core.data;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Public values (unencrypted + memory cached)
 */
@Singleton
public class PublicValueManager {

    public final Map<String, XString> cacheMap = new HashMap<>();

    public final SharedPreferences sharedPreferences;

    public final PublishRelay<String> changedKeys = PublishRelay.create();

    public static final String KEY_EXPIRATION = "Expiration";
    public static final String KEY_LICTYPE = "LicType";

    @Inject
    public PublicValueManager(Application context) {
        this.sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(context);
    }

    public String getPublicValue(String key) {
        String prefKey = "public_" + key;
        // Also hits for keys whose first read found nothing, because misses are cached too.
        if (cacheMap.containsKey(prefKey)) {
            return cacheMap.get(prefKey).toString();
        }
        String res = sharedPreferences.getString(prefKey, null);

        SpLog.log(res);
        cacheMap.put(prefKey, new XString(res));

        return res;
    }

    public void setPublicValue(String key, String value) {
        String prefKey = "public_" + key;
        cacheMap.remove(prefKey);
        cacheMap.put(prefKey, new XString(value));
        // Null or empty values delete the preference instead of storing an empty string.
        if (!TextUtils.isEmpty(value)) {
            sharedPreferences.edit().putString(prefKey, value).apply();
        } else {
            sharedPreferences.edit().remove(prefKey).apply();
        }
        // Emitted after both stores are updated, so a subscriber that re-reads the key gets the
        // new value.
        changedKeys.accept(key);
    }

    public Observable<String> changedKeysObservable() {
        // hide() exposes the stream without letting callers push keys into the relay; subscribers
        // see only changes made after they subscribe.
        return changedKeys.hide();
    }
}
