/*
 * Wraps a lambda that builds an Android Dialog into a DialogScreen and shows it through the given
 * ScreenFlow. The dialog's result comes back as a Single; the lambda receives the activity and the
 * result callback.
 */
package com.cyvatro.android.dialogs

import android.app.Activity
import android.app.Dialog
import com.cyvatro.android.dialogs.rx.DialogResultCallback
import com.cyvatro.android.dialogs.rx.ScreenFlow
import com.cyvatro.android.dialogs.rx.dialog
import io.reactivex.Single

fun <R> statelessAndroidDialog(flow: ScreenFlow<DialogScreen>, createDialog: (btn: Activity, DialogResultCallback<R>) -> Dialog): Single<R> {
  return flow.dialog { callback ->
    object: DialogScreen {
      override fun createDialog(activity: Activity): Dialog = createDialog(activity, callback)
    }
  }
}
