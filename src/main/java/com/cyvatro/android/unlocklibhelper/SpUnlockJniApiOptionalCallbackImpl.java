/*
 * Provides default handling for the optional unlock callbacks. Each error becomes an alert, and
 * the TFA code and bypass code errors also offer a retry. The alerts are posted through a
 * main-looper Handler, so they are built on the UI thread whatever thread the callback arrives on.
 * On retry, a dialog helper collects a new code and passes it to the view's tfaEntered from an
 * AsyncTaskWithDialog. A bypass request or a cancel goes straight back to the view.
 */
package com.cyvatro.android.unlocklibhelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.dbincompatible.DatabaseIncompatibleDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spunlock.api.ifc.SPUnlockJniApiOptionalCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;
import com.cyvatro.android.unlockdatabasehelper.dialog.BypassCodeDialogHelper;
import com.cyvatro.android.unlockdatabasehelper.dialog.TfaDialogHelper;
import com.cyvatro.android.unlockdatabasehelper.dialog.TfaNeedInternetDialogHelper;

public abstract class SpUnlockJniApiOptionalCallbackImpl implements SPUnlockJniApiOptionalCallback {

  public final Activity activity;
  public final SpUnlockJniApiView spUnlockJniApiView;
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread, where the
   * alerts and dialogs are created.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final TfaDialogHelper tfaDialogHelper;
  public final BypassCodeDialogHelper bypassCodeDialogHelper;
  public final TfaNeedInternetDialogHelper tfaNeedInternetDialogHelper = new TfaNeedInternetDialogHelper();

  public SpUnlockJniApiOptionalCallbackImpl(Activity activity,
      SpUnlockJniApiView spUnlockJniApiView) {
    this.activity = activity;
    this.spUnlockJniApiView = spUnlockJniApiView;
    tfaDialogHelper = new TfaDialogHelper();
    bypassCodeDialogHelper = new BypassCodeDialogHelper();
  }

  /**
   * Status changes are ignored at this level; a subclass can override this to react to them.
   */
  @Override
  public void tfaStatusChanged(int tfaStatus) {
  }

  @Override
  public void errorIncompatibleFile() {
    // Unlike the other error handlers, this one is not posted through handler, so the snackbar is
    // made on whatever thread calls this method.
    SpDialogs.makeSnackbar(activity, DatabaseIncompatibleDialog.createDBIncompatibleSnackbar(activity, null));
  }

  @Override
  public void errorGeneral() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        SpDialogs.showAlert(2, activity.getString(R.string.authentication_failed), activity.getString(R.string.general_error), activity);
      }
    });
  }

  @Override
  public void errorInvalidCode() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // The alert's click listener starts the retry: a fresh TFA prompt whose result feeds back
        // into the view.
        SpDialogs.showAlert(2,
            activity.getString(R.string.authentication_failed), activity.getResources().getString(R.string.tfa_code_error), activity, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            tfaDialogHelper.displayTfaRequest(activity, new TfaDialogHelper.ResultCallback() {
              @Override
              public void tfaCodeEntered(final String tfaCode) {
                // The view's tfaEntered runs in the task's background step rather than directly in
                // the dialog callback on the UI thread.
                new AsyncTaskWithDialog(activity) {
                  @Override
                  public Object doInBackground(Object... objects) {
                    spUnlockJniApiView.tfaEntered(tfaCode);
                    return null;
                  }
                }.execute();
              }

              @Override
              public void bypassRequired() {
                // The user chose to use a bypass code instead, so the view is told to switch to
                // that path.
                spUnlockJniApiView.viewBypassTfaCode();
              }

              @Override
              public void cancel() {
                // A cancel in the retry prompt ends the unlock through the view.
                spUnlockJniApiView.viewCancel();
              }
            });
          }
        });
      }
    });
  }

  @Override
  public void errorInvalidPin() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        SpDialogs.showAlert(2,
            activity.getString(R.string.authentication_failed), activity.getResources().getString(R.string.bypass_tfa_error), activity, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // A rejected bypass code gets the same retry shape, showing the bypass dialog again.
            // The new code goes through the same tfaEntered call that a TFA code uses.
            bypassCodeDialogHelper.showBypassCodeDialog(activity, new BypassCodeDialogHelper.ResultCallback() {
              @Override
              public void bypassCodeEntered(final String bypassCode) {
                new AsyncTaskWithDialog(activity) {
                  @Override
                  public Object doInBackground(Object... objects) {
                    spUnlockJniApiView.tfaEntered(bypassCode);
                    return null;
                  }
                }.execute();
              }

              @Override
              public void cancel() {
                spUnlockJniApiView.viewCancel();
              }
            });
          }
        });
      }
    });
  }

  @Override
  public void errorTfaCodeLimitExceed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // One result code fills both parts: it is formatted into the title via error_X and selects
        // the message text. For example, 5005 gives a title built from "5005" and the message that
        // getMessageForSpcResultCode returns for 5005.
        SpDialogs.showAlert(2,
            activity.getResources().getString(R.string.error_X, String.valueOf(5005)),
            SpDialogs.getMessageForSpcResultCode(5005, null),
            activity);
      }
    });
  }

  @Override
  public void errorBypassLimitExceed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Same pattern as above, with result code 5007 for both the title and the message.
        SpDialogs.showAlert(2,
            activity.getResources().getString(R.string.error_X, String.valueOf(5007)),
            SpDialogs.getMessageForSpcResultCode(5007, null),
            activity);
      }
    });
  }

  @Override
  public void errorAlreadySet() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Same pattern again, with result code 5002.
        SpDialogs.showAlert(2,
            activity.getResources().getString(R.string.error_X, String.valueOf(5002)),
            SpDialogs.getMessageForSpcResultCode(5002, null),
            activity);
      }
    });
  }

  @Override
  public void communicationStatusChanged(int status) {
    // Status 0: no connection available, the user is asked to go online
    if (status != 0) {
      return;
    }
    // Only status 0 reaches this call; any other status returns above without showing anything.
    tfaNeedInternetDialogHelper.showTfaNeedInternetDialogBlocking(activity);
  }

}
