/*
 * Splits a string on a literal separator, unlike String.split which takes a regex, and keeps every
 * empty piece.
 */
package com.cyvatro.android.misc;

import java.util.ArrayList;
import java.util.List;

public class CustomStringSplitter {
    public static String[] splitString(String input, String splitter){
        int subStart = 0;
        String str;

        // Empty input or an empty separator returns a one-element array holding the input
        // unchanged.
        if ((input.length() == 0) || (splitter.length() == 0)) {
            str = input;
            List<String> s = new ArrayList<>();

            s.add(str);

            return s.toArray(new String[s.size()]);
        }

        List<String> substrings = new ArrayList<>();
        int newSubStart;
        int initSubStart = input.indexOf(splitter, subStart);

        // Each match adds the text before it and skips past the separator; e.g. "a,,b" on ","
        // gives "a", "", "b", where "b" is the tail added after the loop, and a trailing separator
        // yields a final empty string.
        for (newSubStart = initSubStart; newSubStart != -1; newSubStart = input.indexOf(splitter, subStart)) {
            substrings.add(input.substring(subStart, newSubStart));
            subStart = newSubStart + splitter.length();
        }

        substrings.add(input.substring(subStart));

        return substrings.toArray(new String[substrings.size()]);
    }
}
