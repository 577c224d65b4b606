package com.cyvatro.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The labelled frame around an SpTextInputEditText. The label is the layout's hint.
 */
public class SpTextInputLayout extends TextInputLayout {

    public SpTextInputLayout(Context context) {
        super(context);
    }

    public SpTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The field's label, never null.
     */
    public CharSequence getLabel() {
        final CharSequence hint = getHint();
        return hint != null ? hint : "";
    }
}
