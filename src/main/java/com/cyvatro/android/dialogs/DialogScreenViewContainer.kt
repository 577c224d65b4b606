/*
 * Shows each DialogScreen on the held activity and returns a Disposable that dismisses the shown
 * dialog. A screen that builds no dialog, like the stack's null placeholder, gets an empty
 * Disposable and nothing appears.
 */
package com.cyvatro.android.dialogs

import android.app.Activity
import android.app.Dialog
import com.cyvatro.android.dialogs.rx.ScreenDispatcher
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

class DialogScreenViewContainer(private val activity: Activity): ScreenDispatcher<DialogScreen> {
  override fun show(screen: DialogScreen): Disposable {
    val dialog = screen.createDialog(activity)
    if (dialog != null) {
      dialog.show()
      return Disposables.fromAction { dialog.dismiss() }
    }
    return Disposables.empty()
  }
}
