// Stand-in for com.crashlytics.android.answers.CustomEvent (analytics, not served by any registry
// this project reaches): a named event with string and number attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = eventName;
    }

    /**
     * This stub stores any key and value, nulls included, with no limit on their number; the
     * library checks them and caps the count.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return this;
    }

    public String getCustomType() {
        return eventName;
    }

    @Override
    public String toString() {
        return "{type:\"custom\", customType:\"" + eventName + "\", customAttributes:" + customAttributes + "}";
    }
}
