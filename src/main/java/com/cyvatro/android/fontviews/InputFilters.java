package com.cyvatro.android.fontviews;

import android.text.InputFilter;

public class InputFilters {

    /**
     * Password fields accept at most 255 characters.
     */
    public static InputFilter.LengthFilter passwordLengthFilter() {
        return new InputFilter.LengthFilter(255);
    }
}
