/*
 * Shows an error dialog with a title and message on the given activity. It blocks the calling
 * thread until the user presses OK or cancels, then reports which of the two happened.
 */
package com.cyvatro.android.unlockdatabasehelper

import android.app.Activity
import com.eset.passwordmanager.R
import com.cyvatro.android.dialogs.simpleActivityDialog
import com.cyvatro.android.misc.SPDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class AlertDialogHelper {
    fun showErrorDialogBlocking(act: Activity, title: String, message: String): AlertDialogResult {
        // The dialog is built on the main thread because of subscribeOn below. blockingGet holds
        // the caller until a dismissWithResult call delivers a result.
        return simpleActivityDialog<AlertDialogResult>(act) {
            activity, callback ->
                val dialog = SPDialog(activity)
                dialog.setStyle(2)
                dialog.setTitle(title)
                dialog.setMessage(message)
                dialog.setPositiveButton(activity.resources.getString(R.string.ok)) { callback.dismissWithResult(AlertDialogResult.CONFIRMED) }
                // Cancelling, such as with back or an outside tap, yields CANCELLED, so the caller
                // can tell it apart from pressing OK.
                dialog.setOnCancelListener { callback.dismissWithResult(AlertDialogResult.CANCELLED)}
                dialog
        }.subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
    }

    enum class AlertDialogResult {
        CONFIRMED,
        CANCELLED
    }
}
