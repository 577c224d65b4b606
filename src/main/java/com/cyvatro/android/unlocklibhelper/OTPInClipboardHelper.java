/*
 * Watches the system clipboard and, when newly copied text is all digits after trimming and has
 * the expected length, writes it into an EditText with the cursor at the end. startWatching()
 * creates the clipboard wrapper, builds the listener in init() and registers it. dismissWatching()
 * unregisters the listener and clears both fields, so callers pair the two calls.
 */
package com.cyvatro.android.unlocklibhelper;

import android.text.TextUtils;
import android.widget.EditText;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompat;
import com.cyvatro.android.misc.clipboardcompat.ClipboardManagerCompatFactory;
import com.cyvatro.android.misc.clipboardcompat.OnPrimaryClipChangedListener;

import java.lang.ref.WeakReference;

public class OTPInClipboardHelper {

    public ClipboardManagerCompat clipboard;
    public OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    public void startWatching(int codeLegnth, EditText editText) {
        // Clears any earlier registration first, so repeated calls leave only one listener
        // attached.
        dismissWatching();

        clipboard = ClipboardManagerCompatFactory.create(CyvaTroApp.getAppContext().getApplicationContext());
        init(codeLegnth, editText);
        clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
    }

    public final void init(int codeLegnth, EditText editText) {
        // The weak reference does not keep the field alive; once the field has been collected,
        // clipboard changes are ignored.
        final WeakReference<EditText> editTextWeakReference = new WeakReference<>(editText);

        onPrimaryClipChangedListener = new OnPrimaryClipChangedListener() {

            // Captured once, when the listener is built, so text that was already on the clipboard
            // before watching started is never pasted.
            public String originTextInClipboard = MiscMethods.getTextFromClipboard();

            @Override
            public void onPrimaryClipChanged() {
                String newTextInClipboard = MiscMethods.getTextFromClipboard();
                if (TextUtils.isEmpty(newTextInClipboard)) {
                    return;
                }
                if (newTextInClipboard.equals(originTextInClipboard)) {
                    return;
                } else if (newTextInClipboard.trim().length() == codeLegnth && TextUtils.isDigitsOnly(newTextInClipboard.trim())) {
                    String code = newTextInClipboard.trim();
                    if (editTextWeakReference.get() != null) {
                        editTextWeakReference.get().setText(code);
                        editTextWeakReference.get().setSelection(code.length());
                        // The pasted code becomes the new baseline, so a later change back to
                        // exactly this text is skipped.
                        originTextInClipboard = code;
                    }
                }
            }
        };
    }

    public void dismissWatching() {
        // The null checks let this run before any startWatching() call, or a second time, without
        // throwing.
        if (clipboard != null && onPrimaryClipChangedListener != null) {
            clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        }

        onPrimaryClipChangedListener = null;
        clipboard = null;
    }
}
