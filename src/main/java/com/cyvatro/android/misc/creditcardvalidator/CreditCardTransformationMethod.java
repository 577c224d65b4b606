/*
 * Masks a card-number field with bullets, leaving spaces and the last space-separated group
 * readable, and lets the caller turn the masking on and off. getTransformation stores the EditText
 * it was applied to and wraps the text in the inner CharSequence. That wrapper decides per
 * character whether to mask, and it reads the shared hide flag on every access. show() and hide()
 * flip the flag and then re-set the field's text so the view asks for a fresh transformation.
 */
package com.cyvatro.android.misc.creditcardvalidator;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class CreditCardTransformationMethod extends PasswordTransformationMethod {
	
	/**
	 * Assigned only in getTransformation; before that, show() and hide() change the flag but
	 * cannot refresh the field.
	 */
	public EditText view = null;
	public boolean hide = true;

	/**
	 * Show all digits
	 */
	public void show() {
		hide = false;
		if (view != null) {
			int selStart = view.getSelectionStart();
			int selEnd = view.getSelectionEnd();
			// Re-setting the same text makes the view apply the transformation again, which moves
			// the cursor, so the selection is saved before and restored after.
			view.setText(view.getText());
			view.setSelection(selStart, selEnd);
		}
	}

	/**
	 * Mask all digits except the last group
	 */
	public void hide() {
		hide = true;
		if (view != null) {
			int selStart = view.getSelectionStart();
			int selEnd = view.getSelectionEnd();
			view.setText(view.getText());
			view.setSelection(selStart, selEnd);
		}
	}
	
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
    	this.view = (EditText)view;
        return new PasswordCharSequence(source);
    }

    public class PasswordCharSequence implements CharSequence {
        public CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
           mSource = source;
        }

        @Override
        public char charAt(int index) {
			char ch = mSource.charAt(index);
			if (ch == ' ') { return ch; }
			return needToMask(index) ? '\u2022' : ch;
        }

		/**
		 * Masks every index before the last space, skipping a space at the very end: "1234 5678 "
		 * has its last space at 9, so the search restarts from 8 and finds 4, masking indices 0 to
		 * 3. With no space, -1 is clamped to 0 and nothing is masked.
		 */
		public final boolean needToMask(int index) {
			String str = mSource.toString();
			int lastIndexOfSpace = str.lastIndexOf(' ');
			if (lastIndexOfSpace == mSource.length() - 1) {
				lastIndexOfSpace = str.lastIndexOf(' ', mSource.length() - 2);
			}
			if (lastIndexOfSpace <= 0) {
				lastIndexOfSpace = 0;
			}
			return hide && (index < lastIndexOfSpace);
		}

		@Override
		public int length() {
           return mSource.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }

    }

}
