/*
 * Tells the user that the app's database version is not supported and points them to the store
 * page through MiscMethods.openAppRating. The caller's activity package decides the form:
 * activities outside FrwAbstractActivity's package get a modal SPDialog, built and shown on the UI
 * thread. Activities inside that package get an error snackbar built by
 * createDBIncompatibleSnackbar. In both paths a non-null onfinish is run when the user is done: on
 * dismiss for the dialog, or when the link is tapped and via SnackbarData for the snackbar.
 */
package com.cyvatro.android.dbincompatible;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.frw.FrwAbstractActivity;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SnackbarData;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ViewUtilsKt;

import java.util.HashMap;
import java.util.Map;

public class DatabaseIncompatibleDialog {

    public static void showDBIncompatibleDialog(final Activity activity, final Runnable onfinish) {
        // The check compares Package objects, so only activities declared in exactly the same
        // package as FrwAbstractActivity take the snackbar branch.
        if (!activity.getClass().getPackage().equals(FrwAbstractActivity.class.getPackage())) {
            // Posting to the UI thread lets callers invoke this from a background thread, since
            // the dialog must be created and shown on the main thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    SPDialog spDialog = new SPDialog(activity);
                    spDialog.setUseSPIcon(false);
                    spDialog.setStyle(2);
                    spDialog.setTitle(activity.getString(R.string.error));
                    spDialog.setMessage(activity.getString(R.string.db_ver_incompatible, activity.getString(R.string.app_name)));
                    spDialog.setPositiveButton(activity.getResources().getString(R.string.install_from_store), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MiscMethods.openAppRating(activity);
                        }
                    });
                    // onfinish is tied to dismissal rather than to the button, so it runs however
                    // the dialog is closed.
                    spDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (onfinish != null) {
                                onfinish.run();
                            }
                        }
                    });
                    spDialog.show();
                }
            });
        } else {
            SpDialogs.makeSnackbar(activity, createDBIncompatibleSnackbar(activity, onfinish));
        }
    }

    /**
     * The message is built first so the link text can be looked for inside it, and that search
     * decides between an inline link and a separate action button.
     */
    public static SnackbarData createDBIncompatibleSnackbar(Context context, final Runnable onfinish) {
        String linkStr = context.getString(R.string.install_link_declined);
        String parrentStr = context.getString(R.string.db_ver_incompatible, context.getString(R.string.app_name));
        // Example: if db_ver_incompatible, with the app name filled in, contains the
        // install_link_declined text, only that substring becomes clickable; if the text is not
        // present, the install_from_store label is used as an action button instead.
        if (parrentStr.contains(linkStr)) {
            Map<String, View.OnClickListener> wordsToLinkMap = new HashMap<>();
            wordsToLinkMap.put(linkStr, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onfinish runs before the snackbars are dismissed and the store page is
                    // opened.
                    if (onfinish != null) {
                        onfinish.run();
                    }
                    SpDialogs.dismissSnackbars();
                    // The activity is found from the clicked view, since this method only receives
                    // a Context.
                    Activity activity = ViewUtilsKt.findActivity(v);
                    MiscMethods.openAppRating(activity);
                }
            });
            return new SnackbarData(parrentStr, wordsToLinkMap, null, null, onfinish, true, SpDialogs.ToastStyle.ERROR);
        } else {
            // In this branch the button's click does not call onfinish directly; it reaches
            // onfinish only through the SnackbarData argument.
            return new SnackbarData(parrentStr, null, context.getString(R.string.install_from_store), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpDialogs.dismissSnackbars();
                    MiscMethods.openAppRating(ViewUtilsKt.findActivity(v));
                }
            }, onfinish, true, SpDialogs.ToastStyle.ERROR);
        }
    }
}
