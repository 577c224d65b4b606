/*
 * Shows the two-factor code dialog, which has a six-digit numeric field, an OK button and an
 * underlined button that asks for the bypass route instead. Results go through ResultCallback.
 * Autolock waits for user interaction while the dialog is open, and a clipboard watcher fills in a
 * copied six-digit code; the dismiss listener releases both. The keyboard Done action and the OK
 * button both dismiss the dialog and report the typed text. The bypass button dismisses it and
 * calls bypassRequired(), and a cancel calls cancel().
 */
package com.cyvatro.android.unlockdatabasehelper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.unlocklibhelper.OTPInClipboardHelper;

public class TfaDialogHelper {

    /**
     * There are three outcomes: a code (not validated, possibly empty or shorter than six digits),
     * a request to switch to the bypass code, or a cancellation.
     */
    public interface ResultCallback {
        void tfaCodeEntered(String tfaCode);

        void bypassRequired();

        void cancel();
    }

    public void displayTfaRequest(Context context, ResultCallback resultCallback) {
        // We do not want to allow autolock while dialog being displayed
        CyvaTroApp.getAppContext().getSpAppManager().getSpAutolock()
                .setWaitForUserInteraction();

        View tfaView = LayoutInflater.from(MiscMethods.getThemedContext(context))
                .inflate(R.layout.tfa_dialog, null);
        final SPDialog dialog = new SPDialog(context);
        final AssetsFontEditText pinEdit = tfaView.findViewById(R.id.tfaEditText);
        // The number input type supplies a digits-only key listener, and the raw phone type
        // switches only the soft keyboard layout.
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinEdit.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // The limit of six matches the length passed to startWatching below, so an autofilled code
        // always fits the field.
        pinEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        pinEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done takes the same path as the OK button, so both dismiss first and then report
                // the current text.
                if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                    dialog.dismiss();
                    resultCallback.tfaCodeEntered(pinEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });

        Button okB = tfaView.findViewById(R.id.okButton);
        okB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resultCallback.tfaCodeEntered(pinEdit.getText().toString());
            }
        });
        // Although the variable is named cancelB, this button calls bypassRequired(), not
        // cancel().
        Button cancelB = tfaView.findViewById(R.id.bypassTfaButton);
        // The underline flag is OR-ed into the existing paint flags, so any flags that are already
        // set are kept.
        cancelB.setPaintFlags(cancelB.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resultCallback.bypassRequired();
            }
        });
        dialog.setMessage(context.getString(R.string.tfa_message));
        dialog.setButtonsOrientation(LinearLayout.VERTICAL);
        dialog.setTitle(context.getString(R.string.tfa_title));
        // This handler only reports the cancellation; the autolock reset and the clipboard cleanup
        // stay in the dismiss listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                resultCallback.cancel();
            }
        });
        dialog.addWidgetView(tfaView);
        dialog.setDismissOnClick(false);
        dialog.show();

        final OTPInClipboardHelper otpInClipboardHelper = new OTPInClipboardHelper();
        // The watcher records the current clipboard text as its baseline, so a code copied before
        // the dialog was shown is not pasted.
        otpInClipboardHelper.startWatching(6, pinEdit);

        // Registered after show() and run on each dismissal, so the autolock wait ends and the
        // clipboard listener is removed on every route out of the dialog.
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
