/*
 * Prompts for the master password in a titled dialog without a message, and reports the typed text
 * to the PasswordDialogCallback. Both the OK button and the keyboard's done action dismiss the
 * dialog, then call passwordEntered with the field's text from doInBackground of an
 * AsyncTaskWithDialog. A cancel listener forwards to passwordCancelled the same way, but the
 * dialog is set non-cancelable. A new dialog is built on each showDialog call.
 */
package com.cyvatro.android.unlocklibhelper.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;

public class InvalidMasterPasswordDialogHelper {
  public final Context ctx;
  public final PasswordDialogCallback passwordDialogCallback;

  public InvalidMasterPasswordDialogHelper(Context ctx, PasswordDialogCallback passwordDialogCallback) {
    this.ctx = ctx;
    this.passwordDialogCallback = passwordDialogCallback;
  }

  public void showDialog() {
    View view = MiscMethods.inflateTextPasswordLayout(ctx);
    final EditText passField = view.findViewById(R.id.passwordEditText);

    final SPDialog dialog = new SPDialog(ctx);
    dialog.setTitle(R.string.master_required);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Dismissal happens before the task is started, so the prompt is not left on screen while
        // the callback runs.
        dialog.dismiss();
        new AsyncTaskWithDialog(ctx) {
          @Override
          public Object doInBackground(Object... aParams) {
            passwordDialogCallback.passwordCancelled();
            return null;
          }
        }.execute();
      }
    });
    // Focus goes to the field so the user can type at once.
    EditTextFocus.requestFocus(passField);
    passField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    passField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits; other editor events return false below and are left to
        // default handling.
        if (KeyboardHandler.isDonePressed(v, actionId, event)) {
          dialog.dismiss();
          new AsyncTaskWithDialog(ctx) {
            @Override
            public Object doInBackground(Object... aParams) {
              passwordDialogCallback.passwordEntered(passField.getText().toString());
              return null;
            }
          }.execute();
          return true;
        }
        return false;
      }
    });

    // The OK button repeats the done-key path: dismiss, then report the field's current text,
    // which may be empty.
    dialog.setPositiveButton(ctx.getText(R.string.ok).toString(), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        new AsyncTaskWithDialog(ctx) {
          @Override
          public Object doInBackground(Object... aParams) {
            passwordDialogCallback.passwordEntered(passField.getText().toString());
            return null;
          }
        }.execute();
      }
    });

    LinearLayout ll = new LinearLayout(ctx);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.addView(view);
    dialog.setView(ll);
    // Each handler dismisses the dialog explicitly before calling back.
    dialog.setDismissOnClick(false);
    // With cancelling turned off, the prompt is expected to end through OK or the done key.
    dialog.setCancelable(false);
    dialog.show();

  }
}
