/*
 * Runs a subclass's background work behind a non-cancelable wait dialog and keeps reporting user
 * presence on the main thread while it runs. onPreExecute shows the dialog and schedules the
 * presence runnable; onPostExecute and onCancelled both dismiss the dialog and remove that
 * runnable, so either way of ending stops the reports.
 */
package com.cyvatro.android.core.async;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.dialogs.AsyncTaskDialog;
import com.cyvatro.android.misc.MiscMethods;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class AsyncTaskWithDialog<R> extends AsyncTask<Object, Object, R> {

    /**
     * A weak reference does not keep the Context alive; if it has been collected, context.get()
     * returns null when onPreExecute builds the dialog.
     */
    public final WeakReference<Context> context;
    public AsyncTaskDialog waitDialog;

    public final Handler handler = new Handler(Looper.getMainLooper());
    // Keeps the user marked as present while the task runs
    public final Runnable keepActive = new Runnable() {
        @Override
        public void run() {
            CyvaTroApp.getAppContext().getSpAppManager().getSpUserPresence().notifyAboutUserPresence();
            // Reposts itself, so after the first run presence is reported every 30 seconds until
            // removeCallbacks stops it.
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(30));
        }
    };

    public AsyncTaskWithDialog(Context context) {
        this.context = new WeakReference<Context>(context);
    }

    private void dismissDialog() {
        Dialog waitDialog = this.waitDialog;
        if (waitDialog != null && waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        // Clearing the field makes the next onPreExecute on this object build a fresh dialog.
        this.waitDialog = null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (waitDialog == null) {
            waitDialog = new AsyncTaskDialog(context.get());
        }
        waitDialog.setCancelable(false);
        waitDialog.show();
        // The first presence report fires one minute after the dialog appears.
        handler.postDelayed(keepActive, TimeUnit.MINUTES.toMillis(1));
    }

    @Override
    public void onPostExecute(R r) {
        super.onPostExecute(r);
        dismissDialog();
        handler.removeCallbacks(keepActive);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        dismissDialog();
        handler.removeCallbacks(keepActive);
    }

    public void execute() {
        MiscMethods.executeTask(this);
    }

    @Override
    public abstract R doInBackground(Object... params);

}
