/*
 * Asks for the master password in an SPDialog and runs one of two callbacks. Submitting with the
 * Done key or the Unlock button dismisses the dialog and compares the text with the stored master
 * password. A match runs successfulAuthRunnable; otherwise onCancelRunnable runs and an error
 * toast appears. Cancelling runs onCancelRunnable. Either runnable may be null.
 */
package com.cyvatro.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;

public class MasterPasswordDialog {

    public static void show(final Context ctx, final String message,
                            final Runnable successfulAuthRunnable, final Runnable onCancelRunnable){
        // A null or empty message becomes the default prompt, and the password field starts empty.
        show(ctx, TextUtils.isEmpty(message) ? ctx.getResources().getString(R.string.enter_master_to_make_changes) : message, "",
                successfulAuthRunnable, onCancelRunnable);
    }


    public static void show(final Context ctx, final String message, final String password,
                            final Runnable successfulAuthRunnable, final Runnable onCancelRunnable){
        final SpAppManager spAppManager = CyvaTroApp.getAppContext().getSpAppManager();
        final ViewGroup dialogView = (ViewGroup) MiscMethods.inflateTextPasswordLayout(ctx);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 15 dp converted to pixels, e.g. 30 px at density 2.0.
        p.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources().getDisplayMetrics());
        dialogView.setLayoutParams(p);
        final EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);

        passwordEditText.setText(password);

        final SPDialog pinDialog = new SPDialog(ctx);
        pinDialog.setTitle(ctx.getResources().getString(R.string.master_required));

        if (!TextUtils.isEmpty(message)){
            pinDialog.setMessage(message);
        }

        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Shared by the Done key and the button so both paths behave alike. The dialog is
        // dismissed before the comparison, so a wrong password closes it rather than allowing a
        // retry in place.
        final Runnable unlockRunnable = new Runnable() {
            @Override
            public void run() {
                pinDialog.dismiss();

                if (!passwordEditText.getText().toString().equals(
                        spAppManager.getSpCredentials().getMasterPassword())) {
                    if (onCancelRunnable != null)
                        onCancelRunnable.run();
                    SpDialogs.showToast(ctx, ctx.getString(R.string.try_again), true,
                            SpDialogs.ToastStyle.ERROR);
                } else {
                    if (successfulAuthRunnable != null)
                        successfulAuthRunnable.run();
                }
            }
        };

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes only the Done action; other editor actions return false and get default
                // handling.
                if (KeyboardHandler.isDonePressed(view, actionId, event)) {
                    unlockRunnable.run();
                    return true;
                }
                return false;
            }
        });

        pinDialog.setPositiveButton(ctx.getResources().getString(R.string.unlock), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                unlockRunnable.run();
            }
        });

        // Makes the dialog cancelable so the cancel listener below can fire.
        pinDialog.setCancelable(true);
        pinDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelRunnable != null)
                    onCancelRunnable.run();

                pinDialog.dismiss();
            }
        });

        pinDialog.setView(dialogView);
        // Focus is requested on the field before the dialog is shown.
        EditTextFocus.requestFocus(passwordEditText);
        pinDialog.show();
    }
}
