/*
 * Shows one non-cancelable loading dialog while wait operations are open, and counts starts
 * against stops. The dialog closes only once the count falls to zero or below. All dialog work is
 * posted to a handler on the main looper.
 */
package com.cyvatro.android.unlocklibhelper.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eset.passwordmanager.R;
import com.cyvatro.android.dialogs.AsyncTaskDialog;

public class WaitOperationHelper {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final Context ctx;
  public AsyncTaskDialog waitdialog = null;
  public int waitCounter = 0;

  public WaitOperationHelper(Context ctx) {
    this.ctx = ctx;
  }

  public void startWaitOperation() {
    waitCounter += 1;
    handler.post(new Runnable() {
      public void run() {
        // Each start replaces any dialog already shown, so two overlapping starts still leave only
        // one dialog on screen.
        if(waitdialog != null) {
          waitdialog.dismiss();
          waitdialog = null;
        }

        waitdialog = new AsyncTaskDialog(ctx);
        waitdialog.setTitle(ctx.getResources().getString(R.string.loading));
        waitdialog.setCancelable(false);
        waitdialog.show();
      }
    });
  }

  public void stopWaitOperation() {
    waitCounter -= 1;
    handler.post(new Runnable() {
      public void run() {
        // The counter is read when the runnable runs, not when it is posted. For example, start,
        // start, stop leaves 1, so the dialog stays.
        if(waitCounter <= 0 && waitdialog != null) {
          waitdialog.dismiss();
          waitdialog = null;
        }
      }
    });
  }

}
