/*
 * Treats text as empty when it is null, has zero length, is whitespace only, or reads "null" or
 * "unknown" in any letter case.
 */
package com.cyvatro.android.autofill;

import android.text.TextUtils;

public class StringTool {

    public static boolean isEmpty(CharSequence str) {
        if (TextUtils.isEmpty(str)) return true;
        // The text is trimmed only for this test: "  " counts as empty, but " null " does not,
        // because the final check compares the untrimmed text.
        if (TextUtils.isEmpty(str.toString().trim())) return true;
        return equalsIgnoreCaseNullStr(str);
    }

    private static boolean equalsIgnoreCaseNullStr(CharSequence str) {
        return "null".equalsIgnoreCase(str.toString()) || "unknown".equalsIgnoreCase(str.toString());
    }

}
