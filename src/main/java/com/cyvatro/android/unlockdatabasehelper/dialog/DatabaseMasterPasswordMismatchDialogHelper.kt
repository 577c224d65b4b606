/*
 * Asks the user for the master password in a blocking dialog and returns the typed text, or null
 * when nothing usable was entered. The dialog is created through the screen flow on the main
 * thread. The calling thread waits in blockingGet until one of three paths calls
 * dismissWithResult: cancel, the keyboard's done action, or the OK button.
 */
package com.cyvatro.android.unlockdatabasehelper.dialog

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.eset.passwordmanager.R
import com.cyvatro.android.dialogs.DialogScreen
import com.cyvatro.android.dialogs.rx.ScreenFlow
import com.cyvatro.android.dialogs.statelessAndroidDialog
import com.cyvatro.android.misc.EditTextFocus
import com.cyvatro.android.misc.KeyboardHandler
import com.cyvatro.android.misc.MiscMethods
import com.cyvatro.android.misc.SPDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class DatabaseMasterPasswordMismatchDialogHelper {
    fun showDialogAndReturnPassword(dialogScreenFlow: ScreenFlow<DialogScreen>): String? {
        return statelessAndroidDialog<String>(dialogScreenFlow) {
            activity, dialogResultCallback ->
                val dialog = SPDialog(activity)
                val layout = MiscMethods.inflateTextPasswordLayout(activity)
                val passwordOld: EditText = layout.findViewById<EditText>(R.id.passwordEditText)
                dialog.setTitle(R.string.master_required)
                // Cancel reports an empty string, which the final let turns into null. Cancelling
                // and submitting an empty field therefore look the same to the caller.
                dialog.setOnCancelListener { dialogResultCallback.dismissWithResult("") }
                EditTextFocus.requestFocus(passwordOld)
                passwordOld.setImeOptions(EditorInfo.IME_ACTION_DONE)
                passwordOld.setOnEditorActionListener { v, actionId, event ->
                    val result = KeyboardHandler.isDonePressed(v, actionId, event)
                    if (result) {
                        dialogResultCallback.dismissWithResult(passwordOld.text.toString())
                    }
                    // The listener returns true only when done was pressed, which marks that
                    // action as consumed; other editor actions fall through to default handling.
                    result
                }
                dialog.setPositiveButton(activity.getText(R.string.ok).toString()) { dialogResultCallback.dismissWithResult(passwordOld.text.toString()) }
                dialog.setMessage(activity.getText(R.string.frw_5_1_subtitle).toString())
                val dialogLayout = LinearLayout(activity)
                dialogLayout.orientation = LinearLayout.VERTICAL
                dialogLayout.addView(layout)
                dialog.setDismissOnClick(false)
                dialog.setView(dialogLayout)
                dialog
        }.subscribeOn(AndroidSchedulers.mainThread()).blockingGet().let {
            if (it.isEmpty()) null else it
        }
    }
}
