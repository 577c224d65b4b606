/*
 * Reads properties of arbitrary node objects by invoking public no-argument getters by name
 * through reflection. callGetter turns every failure into null, and the other helpers treat null
 * as "absent". getInputType decodes an integer input-type field into an InputMode. When that field
 * is inconclusive, it falls back to autofill hints and then to the hint text.
 */
package com.cyvatro.android.autofill.windowtree;

import com.cyvatro.android.autofill.StringTool;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class ReflTools {

    /**
     * Any Throwable gives null: a null obj, a missing or non-public method, or an exception thrown
     * inside the getter. Callers therefore cannot tell a missing getter from one that returned
     * null. getMethod also finds inherited public methods.
     */
    public static Object callGetter(Object obj, String methodName) {
        try {

            final Class cls = obj.getClass();
            Method method = cls.getMethod(methodName);
            return method.invoke(obj);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Tries getIdEntry first, then getViewIdResourceName. The first non-empty value has its quotes
     * escaped and its spaces turned into underscores, so "my field's id" becomes "my_field\'s_id".
     * With neither value present, a new random UUID is returned, different on each call. Only a
     * null o gives "".
     */
    public static String getId(Object o) {
        String id = "";
        if (o == null) {
            return id;
        }

        id = (String) callGetter(o, "getIdEntry");

        if (!StringTool.isEmpty(id)) {
            id = id.replace("'", "\\'").replace(" ", "_");
            return id;
        }

        id = (String) callGetter(o, "getViewIdResourceName");

        if (!StringTool.isEmpty(id)) {
            id = id.replace("'", "\\'").replace(" ", "_");
            return id;
        }

        return UUID.randomUUID().toString();
    }

    /**
     * Never returns null. A CharSequence result is used directly. A List result has its empty
     * entries skipped and the rest joined with commas, so ["a", "", "b"] gives "a,b". Single
     * quotes are escaped in either case.
     */
    public static String getText(Object o) {
        String text = "";
        if (o == null) {
            return text;
        }
        Object get = callGetter(o, "getText");
        CharSequence result = null;

        if (get instanceof CharSequence) {
            result = (CharSequence) get;
        } else if (get instanceof List) {
            List<CharSequence> list = (List<CharSequence>) get;
            String tmp = "";
            for (CharSequence cs : list) {
                if (!StringTool.isEmpty(cs)) {
                    tmp += cs + ",";
                }
            }
            result = tmp;
            // Removes the trailing comma. When every list entry is empty, tmp stays "" and the
            // method returns "".
            if (!StringTool.isEmpty(result)) {
                result = tmp.substring(0, result.length() - 1);
            }
        }

        if (!StringTool.isEmpty(result)) {
            return result.toString().replace("'", "\\'");
        }

        return text;
    }

    public static String getClassName(Object o) {
        String o1 = (String) callGetter(o, "getClassName");

        return o1;
    }

    public static boolean isChecked(Object o) {
        Object get = callGetter(o, "isChecked");
        // A missing getter yields null, which counts as unchecked.
        return get != null && (boolean) get;
    }

    /**
     * The first autofill hint that maps to a known mode wins. A null hint array makes the loop
     * throw, which is caught and moves on to the getHint text. Only the exact strings listed in
     * getInputModeByHint are recognised.
     */
    public static InputMode getInputModeFromHints(Object o) {

        try {
            Object autofillHints = callGetter(o, "getAutofillHints");
            for (String hint : (String[]) autofillHints) {
                InputMode mode = getInputModeByHint(hint);
                if (mode != InputMode.MODE_UNKNOWN) {
                    return mode;
                }
            }
        } catch (Throwable t) {

        }

        try {
            Object hint = callGetter(o, "getHint");
            // A null hint makes the String switch throw NullPointerException, and a non-String
            // hint throws ClassCastException. Both are caught here, so either case ends in
            // MODE_UNKNOWN.
            InputMode inputModeByHint = getInputModeByHint((String) hint);
            if (inputModeByHint != InputMode.MODE_UNKNOWN) {
                return inputModeByHint;
            }
        } catch (Throwable t) {

        }

        return InputMode.MODE_UNKNOWN;
    }

    /**
     * Matching is exact and case-sensitive. A null argument throws, so callers must pass a
     * non-null string or catch the exception.
     */
    public static InputMode getInputModeByHint(String s) {
        switch (s) {
            case "emailAddress":
                return InputMode.MODE_EMAIL;
            case "name":
                return InputMode.MODE_TEXT;
            case "username":
                return InputMode.MODE_TEXT;
            case "password":
                return InputMode.MODE_PASSWORD;
            case "postalAddress":
                return InputMode.MODE_TEXT;
            case "postalCode":
                return InputMode.MODE_NUMBER;
            case "creditCardNumber":
                return InputMode.MODE_NUMBER;
            case "creditCardExpirationDate":
                return InputMode.MODE_DATE;
            case "creditCardExpirationMonth":
                return InputMode.MODE_DATE;
            case "creditCardExpirationYear":
                return InputMode.MODE_DATE;
            case "creditCardExpirationDay":
                return InputMode.MODE_DATE;
            case "creditCardSecurityCode":
                return InputMode.MODE_NUMBER;
            case "phone":
                return InputMode.MODE_PHONE;
            default:
                return InputMode.MODE_UNKNOWN;

        }
    }

    /**
     * When the getter is missing, variation stays 0, which matches no class case and falls to the
     * hint lookup. The low 4 bits pick the class and bits 4–11 the variation; higher bits are
     * ignored by both masks. For example, 0x20081 gives class 1 and variation 0x80, which is
     * MODE_PASSWORD.
     */
    public static InputMode getInputType(Object o) {
        Object tmp = callGetter(o, "getInputType");
        int variation = 0;
        if (tmp != null) {
            variation = (int) tmp;
        }

        final int variationMask = 0xff0; // mask for variation bits
        final int classMask = 0x0f; // 0b00001111
        switch (variation & classMask) {
            case 1:
                // The email variations are checked first; only variation 32 or 208 yields email.
                if (isEmailVariation(variation & variationMask)) {
                    return InputMode.MODE_EMAIL;
                }
                switch (variation & variationMask) {
                    case 16:
                        return InputMode.MODE_URL;
                    case 64:
                        return InputMode.MODE_IM;
                    case 80:
                        return InputMode.MODE_TEXT;
                }
                switch (variation & variationMask) {
                    case 176:
                        return InputMode.MODE_TEXT;
                    case 128:
                        return InputMode.MODE_PASSWORD;
                    case 144:
                        return InputMode.MODE_PASSWORD;
                    case 224:
                        return InputMode.MODE_PASSWORD;
                }
                // Any other class-1 variation, including 0, is plain text, and hints are never
                // consulted for class 1.
                return InputMode.MODE_TEXT;
            // For class 2, variation 16 means password and every other variation means number.
            case 2:
                switch (variation & variationMask) {
                    case 16:
                        return InputMode.MODE_PASSWORD;
                    default:
                        return InputMode.MODE_NUMBER;
                }
            case 3:
                return InputMode.MODE_PHONE;
            case 4:
                // For class 4, 16 is a date, 32 a time, and anything else is datetime.
                switch (variation & variationMask) {
                    case 16:
                        return InputMode.MODE_DATE;
                    case 32:
                        return InputMode.MODE_TIME;
                    default:
                        return InputMode.MODE_DATETIME;
                }
        }
        // Reached only when the class bits are 0 or between 5 and 15.
        return getInputModeFromHints(o);
    }

    public static boolean isEmailVariation(int variation) {
        return variation == 32 || isWebEmailAddressVariation(variation);
    }

    public static boolean isWebEmailAddressVariation(int variation) {
        return variation == 208;
    }

}
