package com.cyvatro.android.fontviews;

import android.text.InputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputFilters {

    /**
     * Password fields accept at most 255 characters.
     */
    public static InputFilter.LengthFilter passwordLengthFilter() {
        return new InputFilter.LengthFilter(255);
    }

    /**
     * The given filters without the password filter added earlier, with the new one appended when
     * there is one. Other filters, such as a maxLength from XML, stay in force.
     */
    public static InputFilter[] replacePasswordFilter(InputFilter[] filters, InputFilter earlier, InputFilter added) {
        List<InputFilter> result = new ArrayList<>();
        if (filters != null) {
            result.addAll(Arrays.asList(filters));
        }
        result.remove(earlier);
        if (added != null) {
            result.add(added);
        }
        return result.toArray(new InputFilter[result.size()]);
    }
}
