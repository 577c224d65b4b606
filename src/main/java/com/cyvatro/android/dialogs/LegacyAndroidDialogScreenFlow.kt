/*
 * Passes each screen straight to a DialogScreenViewContainer bound to the given activity, so
 * showing and dismissing follow that container.
 */
package com.cyvatro.android.dialogs

import android.app.Activity
import com.cyvatro.android.dialogs.rx.ScreenFlow
import io.reactivex.disposables.Disposable

class LegacyAndroidDialogScreenFlow(private val activity: Activity): ScreenFlow<DialogScreen> {

  private val container = DialogScreenViewContainer(activity)

  override fun show(screen: DialogScreen): Disposable = container.show(screen)

}
