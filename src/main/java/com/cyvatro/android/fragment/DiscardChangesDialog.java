/*
 * Shows an unsaved-changes prompt and reports the user's choice as a Single. The dialog is built
 * inside simpleActivityDialog's builder callback against the host activity, and each way of
 * closing it dismisses with exactly one enum value.
 */
package com.cyvatro.android.fragment;

import android.app.Activity;

import com.eset.passwordmanager.R;
import com.cyvatro.android.dialogs.RxDialogLegacyKt;
import com.cyvatro.android.misc.SPDialog;

import io.reactivex.Single;

public class DiscardChangesDialog {

    public enum DiscardChangesDialogResult {
        SAVE,
        DISCARD,
        CANCEL
    }

    public static Single<DiscardChangesDialogResult> discardChangesDialog(Activity activity) {

        return RxDialogLegacyKt.simpleActivityDialog(activity, (hostActivity,callback) -> {
            final SPDialog dialog = new SPDialog(hostActivity);
            dialog.setTitle(hostActivity.getString(R.string.unsaved_changes_title));
            dialog.setMessage(hostActivity.getString(R.string.unsaved_changes_text));
            dialog.setButtonOrders(1, 2, 3);
            dialog.setPositiveButton(hostActivity.getString(R.string.save), v -> callback.dismissWithResult(DiscardChangesDialogResult.SAVE));
            dialog.setNegativeButton(hostActivity.getString(R.string.discard), v -> callback.dismissWithResult(DiscardChangesDialogResult.DISCARD));
            // No button produces CANCEL; only cancelling the dialog does, so callers can tell a
            // cancel apart from an explicit discard.
            dialog.setOnCancelListener(d -> callback.dismissWithResult(DiscardChangesDialogResult.CANCEL));

            return dialog;
        });
    }
}
