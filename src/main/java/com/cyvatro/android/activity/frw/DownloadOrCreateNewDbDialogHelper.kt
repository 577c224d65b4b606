/*
 * Asks the user whether to download an existing database or create a new one, and returns the
 * choice synchronously. The dialog is built inside simpleActivityDialog, and each button dismisses
 * it with one Result value. The calling thread then waits in blockingGet until a button is
 * pressed.
 */
package com.cyvatro.android.activity.frw

import android.app.Activity
import com.eset.passwordmanager.R
import com.cyvatro.android.dialogs.simpleActivityDialog
import com.cyvatro.android.misc.SPDialog
import io.reactivex.android.schedulers.AndroidSchedulers

internal class DownloadOrCreateNewDbDialogHelper {

    fun showDownloadDbOrNewDbDialogBlocking(act: Activity): Result {
        return simpleActivityDialog<Result>(act) { activity, dialogResultCallback ->
            val dialog = SPDialog(activity)
                .apply {
                    // Without a cancel path, only the two buttons can end the dialog, so a Result
                    // is always produced.
                    setCancelable(false)
                    setStyle(3)

                    setTitle(activity.getString(R.string.frw_4_askfordownload_title))
                    setMessage(activity.getString(R.string.frw_4_askfordownload_msg))
                    setPositiveButton(activity.getString(R.string.frw_4_askfordownload_btnOktxt)) {
                        dialogResultCallback.dismissWithResult(Result.DOWNLOAD)
                    }
                    setNeutralButton(activity.getString(R.string.frw_4_askfordownload_btnCanceltxt)) {
                        dialogResultCallback.dismissWithResult(Result.CREATE_NEW)
                    }
                    setButtonsOrientation(1)
                }

            dialog
        }.subscribeOn(AndroidSchedulers.mainThread())
        .blockingGet()
    }

    internal enum class Result {
        CREATE_NEW,
        DOWNLOAD
    }
}
