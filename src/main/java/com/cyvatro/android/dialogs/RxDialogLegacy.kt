/*
 * Works like statelessAndroidDialog but creates its own LegacyAndroidDialogScreenFlow for the
 * activity, so each dialog is shown directly on that activity.
 */
package com.cyvatro.android.dialogs

import android.app.Activity
import android.app.Dialog
import com.cyvatro.android.dialogs.rx.DialogResultCallback
import com.cyvatro.android.dialogs.rx.dialog
import io.reactivex.Single

fun <R> simpleActivityDialog(activity: Activity, createDialog: (btn: Activity, DialogResultCallback<R>) -> Dialog): Single<R> {
  return LegacyAndroidDialogScreenFlow(activity).dialog { callback ->
    object : DialogScreen {
      override fun createDialog(activity: Activity): Dialog = createDialog(activity, callback)
    }
  }
}
