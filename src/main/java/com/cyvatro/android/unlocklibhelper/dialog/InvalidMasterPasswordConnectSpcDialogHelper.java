/*
 * Asks for the master password in a dialog that shows an explanatory message, then passes the
 * typed text, or a cancellation, to the PasswordDialogCallback. The user can submit with the OK
 * button or the keyboard's done action. Both paths dismiss the dialog and call passwordEntered
 * with the field's current text from doInBackground of an AsyncTaskWithDialog, not from the
 * listener itself. Cancelling the dialog calls passwordCancelled the same way. Each showDialog
 * call builds a new dialog, and the helper keeps no state beyond its two constructor values.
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

public class InvalidMasterPasswordConnectSpcDialogHelper {
  public final Context ctx;
  public final PasswordDialogCallback passwordDialogCallback;

  public InvalidMasterPasswordConnectSpcDialogHelper(Context ctx, PasswordDialogCallback passwordDialogCallback) {
    this.ctx = ctx;
    this.passwordDialogCallback = passwordDialogCallback;
  }

  public void showDialog() {
    View view = MiscMethods.inflateTextPasswordLayout(ctx);
    // The layout inflated just above must contain a view with this id, or passField is null and
    // the setup calls below fail.
    final EditText passField = view.findViewById(R.id.passwordEditText);

    final SPDialog dialog = new SPDialog(ctx);
    dialog.setTitle(R.string.master_required);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // The dialog is dismissed first, so the prompt is gone before the callback starts its
        // work.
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
    EditTextFocus.requestFocus(passField);
    passField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Pressing done on the keyboard submits exactly like the OK button, so the user need not reach
    // for the button.
    passField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (KeyboardHandler.isDonePressed(v, actionId, event)) {
          dialog.dismiss();
          new AsyncTaskWithDialog(ctx) {
            @Override
            public Object doInBackground(Object... aParams) {
              passwordDialogCallback.passwordEntered(passField.getText().toString());
              return null;
            }
          }.execute();
          // Returning true consumes the done action; any other key or action returns false and
          // keeps its default handling.
          return true;
        }
        return false;
      }
    });

    // The field is read when the button is clicked, so the callback gets whatever text is present
    // at that moment, possibly an empty string.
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

    dialog.setMessage(ctx.getText(R.string.cloud_mp_required_message).toString());

    LinearLayout ll = new LinearLayout(ctx);
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.addView(view);

    dialog.setView(ll);
    // Every handler above calls dismiss itself before handing off to the callback. This dialog,
    // unlike the other helper's, is not made non-cancelable, so cancelling reaches
    // passwordCancelled.
    dialog.setDismissOnClick(false);
    dialog.show();
  }
}
