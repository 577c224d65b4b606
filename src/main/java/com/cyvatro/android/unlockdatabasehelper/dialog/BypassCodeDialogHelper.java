/*
 * Shows a modal dialog that asks for a numeric bypass code of up to ten digits and passes the
 * typed text to a ResultCallback. While the dialog is open, autolock is told to wait for user
 * interaction, and a clipboard watcher fills the field when a ten-digit number is copied. The
 * dismiss listener undoes both of these. The keyboard Done action and the positive button both
 * dismiss the dialog and then report the code, while a cancel reports cancel().
 */
package com.cyvatro.android.unlockdatabasehelper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.unlocklibhelper.OTPInClipboardHelper;

public class BypassCodeDialogHelper {

    /**
     * Receives the dialog's outcome: either the entered text, which is not validated and may be
     * empty or shorter than ten digits, or a cancellation.
     */
    public interface ResultCallback {
        void bypassCodeEntered(String code);

        void cancel();
    }

    public void showBypassCodeDialog(Context context, ResultCallback resultCallback) {

        // We do not want to allow autolock while dialog being displayed
        CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock()
                .setWaitForUserInteraction();

        final SPDialog dialog = new SPDialog(context);
        View topView = LayoutInflater.from(MiscMethods.getThemedContext(context))
                .inflate(R.layout.pin_dialog, null);
        final AssetsFontEditText pinEdit = topView.findViewById(R.id.pinEditText);
        // setInputType installs a digits-only key listener, and setRawInputType then changes only
        // the keyboard type to the phone pad, leaving that listener in place.
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdit.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // The limit of ten matches the code length given to startWatching below, so a code pasted
        // from the clipboard always fits the field.
        pinEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        pinEdit.setCustomHint(context.getString(R.string.frw_3_1_pinfieldtext));
        pinEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action so that the keyboard does not handle it
                // a second time.
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    dialog.dismiss();
                    resultCallback.bypassCodeEntered(pinEdit.getText().toString());

                    return true;
                }

                return false;
            }
        });
        dialog.setMessage(context.getString(R.string.bypass_code_request_text2));
        dialog.setTitle(context.getString(R.string.tfa_title));
        dialog.setPositiveButton(context.getString(R.string.frw_5_1_continuebuttontext), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissal comes before the callback, so the autolock wait and the clipboard
                // listener are already released when the caller receives the code.
                resultCallback.bypassCodeEntered(pinEdit.getText().toString());
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                resultCallback.cancel();
            }
        });
        dialog.addWidgetView(topView);
        // The positive-button handler above calls dismiss() itself before it reports the code.
        dialog.setDismissOnClick(false);
        dialog.show();

        final OTPInClipboardHelper otpInClipboardHelper = new OTPInClipboardHelper();
        // Watching starts after show(), and the clipboard text at this moment becomes the
        // baseline, so a code copied before the dialog opened is not pasted.
        otpInClipboardHelper.startWatching(10, pinEdit);

        // Cleanup lives here so that every path that closes the dialog releases the autolock wait
        // and the clipboard listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // resume previously interrupted Autolock
                CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock().resetWaitForUserInteraction();
                otpInClipboardHelper.dismissWatching();
            }
        });
    }
}
