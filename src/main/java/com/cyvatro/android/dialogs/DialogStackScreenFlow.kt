/*
 * A stack flow of dialog screens, seeded with a placeholder screen whose createDialog returns
 * null.
 */
package com.cyvatro.android.dialogs

import android.app.Activity
import android.app.Dialog
import com.cyvatro.android.dialogs.rx.StackScreenFlow

class DialogStackScreenFlow: StackScreenFlow<DialogScreen>(object: DialogScreen {
  override fun createDialog(activity: Activity): Dialog? = null
})
