package com.cyvatro.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The edit field of the item editors. In read-only mode it keeps its enabled state and still takes
 * long presses (for copying), but cannot take focus, so nothing can be typed.
 */
public class SpTextInputEditText extends TextInputEditText {

    public SpTextInputEditText(Context context) {
        super(context);
    }

    public SpTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Switches between typing and read-only. Only an editable field takes focus and is clickable.
     * Both stay long-clickable, and because a read-only field takes no focus, its first tap goes
     * straight to its click listener (the date fields open their pickers that way). The enabled
     * state is left as it is.
     */
    public void setEditable(boolean editable) {
        setLongClickable(true);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setClickable(editable);
        setCursorVisible(editable);
    }
}
