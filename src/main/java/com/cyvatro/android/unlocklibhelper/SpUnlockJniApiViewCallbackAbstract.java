/*
 * Builds the main unlock flow on top of the optional error handling. Open and close events go to
 * the OpenCloseNotification, and wait start and stop go to a WaitOperationHelper. TFA and bypass
 * prompts are posted to the main thread. Codes the user enters reach the view's tfaEntered from an
 * AsyncTaskWithDialog, and a cancel in any prompt goes to viewCancel. The credentials held by the
 * view's unlock manager decide whether the TFA prompt is shown and supply the value for
 * getTfaCode.
 */
package com.cyvatro.android.unlocklibhelper;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;
import com.cyvatro.android.unlockdatabasehelper.dialog.BypassCodeDialogHelper;
import com.cyvatro.android.unlockdatabasehelper.dialog.TfaDialogHelper;
import com.cyvatro.android.unlocklibhelper.dialog.InvalidMasterPasswordDialogHelper;
import com.cyvatro.android.unlocklibhelper.dialog.PasswordDialogCallback;
import com.cyvatro.android.unlocklibhelper.dialog.WaitOperationHelper;

public abstract class SpUnlockJniApiViewCallbackAbstract extends SpUnlockJniApiOptionalCallbackImpl implements SpUnlockJniApiViewCallback, PasswordDialogCallback {

  /**
   * Same object that the superclass stores as spUnlockJniApiView, kept here under a shorter name.
   */
  public final SpUnlockJniApiView view;
  public final OpenCloseNotification unlockNotification;
  public final WaitOperationHelper waitOperationHelper;
  /**
   * Hides the inherited field of the same name. Methods in this class use this instance, while the
   * retry paths in the superclass use their own.
   */
  public final TfaDialogHelper tfaDialogHelper;
  public final BypassCodeDialogHelper bypassCodeDialogHelper;

  public SpUnlockJniApiViewCallbackAbstract(Activity activity,
      SpUnlockJniApiView view,
      OpenCloseNotification unlockNotification) {
    super(activity, view);
    this.view = view;
    this.unlockNotification = unlockNotification;
    this.waitOperationHelper = new WaitOperationHelper(activity);
    tfaDialogHelper = new TfaDialogHelper();
    bypassCodeDialogHelper = new BypassCodeDialogHelper();
  }

  @Override
  public void open() {
    unlockNotification.onOpen();
  }

  @Override
  public void close() {
    SpLog.log("close()");
    unlockNotification.onClose();
    SpLog.log("Closed =)");
  }

  @Override
  public void startWaitOperation() {
    waitOperationHelper.startWaitOperation();
  }

  @Override
  public void stopWaitOperation() {
    waitOperationHelper.stopWaitOperation();
  }

  @Override
  public void displayTfaRequest() {
    // When a TFA key is already stored in the credentials, no dialog is shown and tfaEntered gets
    // an empty string on a background task. Otherwise the user is prompted.
    if(view.getSpUnlockManager().getSpUnlockCredentials().getTfaKey() != null) {
      SpLog.log("TfaKey is memorized - skipping dialog");
      handler.post(new Runnable() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
          new AsyncTaskWithDialog(activity) {
            @Override
            public Object doInBackground(Object... objects) {
              view.tfaEntered("");
              return null;
            }
          }.execute();
        }
      });
    } else {
      handler.post(new Runnable() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void run() {
          // The three results map to the view: an entered code goes to tfaEntered, a bypass
          // request to viewBypassTfaCode, and a cancel to viewCancel.
          tfaDialogHelper.displayTfaRequest(activity, new TfaDialogHelper.ResultCallback() {
            @Override
            public void tfaCodeEntered(final String tfaCode) {
              new AsyncTaskWithDialog(activity) {
                @Override
                public Object doInBackground(Object... objects) {
                  view.tfaEntered(tfaCode);
                  return null;
                }
              }.execute();
            }

            @Override
            public void bypassRequired() {
              view.viewBypassTfaCode();
            }

            @Override
            public void cancel() {
              view.viewCancel();
            }
          });
        }
      });
    }
  }

  @Override
  public String getTfaCode() {
    // Read directly from the stored credentials on each call, with no dialog involved.
    return view.getSpUnlockManager().getSpUnlockCredentials().getTfaCode();
  }

  @Override
  public void bypassCodeRequired() {
    handler.post(new Runnable() {
      @SuppressLint("StaticFieldLeak")
      @Override
      public void run() {
        bypassCodeDialogHelper.showBypassCodeDialog(activity, new BypassCodeDialogHelper.ResultCallback() {
          @Override
          public void bypassCodeEntered(final String bypassCode) {
            // This path calls tfaEntered inside AsyncTaskWithDialog, as the other prompts do.
            new AsyncTaskWithDialog(activity) {
              @Override
              public Object doInBackground(Object... objects) {
                view.tfaEntered(bypassCode);
                return null;
              }
            }.execute();
          }

          @Override
          public void cancel() {
            view.viewCancel();
          }
        });
      }
    });
  }

  @Override
  public void passwordCancelled() {
    // Cancelling a password dialog ends the unlock the same way that cancelling a code prompt
    // does.
    view.viewCancel();
  }

  @Override
  public void errorInvalidMasterPassword() {
    // startOnMain moves the dialog creation onto the main thread. Passing this object hands the
    // helper the PasswordDialogCallback it reports back through.
    AsyncUtils.startOnMain(() -> new InvalidMasterPasswordDialogHelper(activity, this).showDialog());
  }
}
