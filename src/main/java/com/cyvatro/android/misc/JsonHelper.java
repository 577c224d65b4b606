/*
 * Reads JSON fields with a tolerant key match: the key as given, then its upper-case form, then
 * its lower-case form, returning null when none of them yields a value. It also unwraps an array
 * that arrived as a quoted string.
 */
package com.cyvatro.android.misc;

import org.json.JSONObject;

public class JsonHelper {

    public static String getString(JSONObject json, String key) {
        String value = null;
        // Every failure, including a missing key or a null json, is swallowed so the next spelling
        // can be tried.
        try {value = json.getString(key);}catch(Throwable ignored){}
        if (value == null) {
            // For key "Name" the tries are "Name", "NAME", then "name"; other mixed-case spellings
            // such as "nAme" are never found.
            try {value = json.getString(key.toUpperCase());}catch(Throwable ignored){}
        }
        if (value == null) {
            try {value = json.getString(key.toLowerCase());}catch(Throwable ignored){}
        }
        return value;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject value = null;
        try {value = json.getJSONObject(key);}catch(Throwable ignored){}
        if (value == null) {
            try {value = json.getJSONObject(key.toUpperCase());}catch(Throwable ignored){}
        }
        if (value == null) {
            try {value = json.getJSONObject(key.toLowerCase());}catch(Throwable ignored){}
        }
        return value;
    }

    public static String fixJsonArrayAsString(String string) {
        String result = string;
        // Only a string wrapped as a whole in quote-bracket pairs is changed, and each replace
        // acts on every occurrence, not just the ends; e.g. "[\"a\"]" including its outer quotes
        // becomes ["a"].
        if (string.startsWith("\"[") && string.endsWith("]\"")) {
            result = string.replace("\"[", "[");
            result = result.replace("]\"", "]");
            result = result.replace("\\\"", "\"");
        }
        return result;
    }
}
