/*
 * Gives a text field focus and opens the soft keyboard after a short delay posted through the
 * view's own message queue. The EditText variant also places the cursor at the end or selects all
 * the text; the SearchView variant only focuses and shows the keyboard.
 */
package com.cyvatro.android.misc;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.cyvatro.android.logging.SpLog;

public class EditTextFocus {
    public static void requestFocus(EditText editText) {
        requestFocus(editText, false);
    }

    public static void requestFocus(final EditText editText, final boolean selectAll) {
        try {
            // The work is deferred by 250 ms; the surrounding try only covers posting, so an
            // exception thrown inside run() is not caught by it.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Focus is requested only when missing, so a view that already has focus is
                    // left as it is.
                    if(!editText.hasFocus())
                        editText.requestFocus();

                    // Uses the text length at run time; for "abc" this selects 0 to 3, or puts the
                    // cursor at 3.
                    if (selectAll)
                        editText.setSelection(0, editText.getText().length());
                    else
                        editText.setSelection(editText.getText().length());

                    InputMethodManager imm = (InputMethodManager)
                            editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // SHOW_IMPLICIT marks the request as not coming directly from the user, so the
                    // system may decline it or hide the keyboard again on its own.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 250);
        } catch (Throwable e){
            SpLog.logException(e);
        }
    }

    public static void requestFocus(final SearchView editText) {
        try {
            // Waits 750 ms, longer than the EditText variant, and leaves any selection unchanged.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!editText.hasFocus())
                        editText.requestFocus();

                    InputMethodManager imm = (InputMethodManager)
                            editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 750);
        } catch (Throwable e){
            SpLog.logException(e);
        }
    }
}
