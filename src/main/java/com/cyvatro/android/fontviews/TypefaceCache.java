/*
 * Loads fonts from the app's assets by path and keeps them in one static map. Later lookups of the
 * same path return the same Typeface without reading the asset again.
 */
package com.cyvatro.android.fontviews;

import android.content.Context;
import android.graphics.Typeface;

import com.cyvatro.android.logging.SpLog;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    public static final Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(String path, Context context) {
        Typeface typeface = typefaceCache.get(path);
        if (typeface == null) {
            try {
                // A failure is only logged, and typeface stays null.
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Throwable t) {
                SpLog.logException(t);
            }
            // A failed load stores null, so the next call sees null from get and tries the load
            // again.
            typefaceCache.put(path, typeface);
        }
        return typeface;
    }
}
