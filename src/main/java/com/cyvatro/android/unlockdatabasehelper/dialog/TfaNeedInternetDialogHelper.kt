/*
 * Shows an informational dialog built from the tfa_title and tfa_need_internet strings. It is
 * created on the main thread while the calling thread blocks until the dialog closes.
 */
package com.cyvatro.android.unlockdatabasehelper.dialog

import android.app.Activity
import com.eset.passwordmanager.R
import com.cyvatro.android.dialogs.simpleActivityDialog
import com.cyvatro.android.misc.SPDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class TfaNeedInternetDialogHelper {
    fun showTfaNeedInternetDialogBlocking(activity: Activity) {
        simpleActivityDialog<Unit>(activity) {
            dialogActivity, dialogResultCallback ->
                val dialog = SPDialog(dialogActivity)
                dialog.apply {
                    setStyle(2)
                    setTitle(dialogActivity.getString(R.string.tfa_title))
                    setMessage(dialogActivity.getString(R.string.tfa_need_internet))
                    // The close button and cancel both deliver Unit, so the caller learns only
                    // that the dialog ended, not how.
                    setPositiveButton(dialogActivity.getString(R.string.close)) { dialogResultCallback.dismissWithResult(Unit) }
                    setOnCancelListener { dialogResultCallback.dismissWithResult(Unit) }
                }
        }.subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
    }
}
