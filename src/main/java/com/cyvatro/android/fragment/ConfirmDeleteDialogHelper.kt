/*
 * Builds the delete confirmation dialog for an item and picks a stronger warning when an account
 * has a login shared with full rights. showConfirmDeleteDialog asks isSharedWithFullRights, which
 * gets the account's logins from SpItemManager and each login's shared record from
 * SharedItemManager. Both managers are field-injected, so they must be set before either method
 * runs.
 */
package com.cyvatro.android.fragment

import android.app.Activity
import android.view.View

import com.eset.passwordmanager.R
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.acc.AccountBase
import com.cyvatro.android.model.acc.AccountLogin
import com.cyvatro.android.spsl.SharedItemManager
import com.cyvatro.android.spsl.model.SharedItemRole

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConfirmDeleteDialogHelper @Inject constructor() {

    @Inject
    lateinit var spItemManager: SpItemManager
    @Inject lateinit var sharedItemManager: SharedItemManager

    /**
     * Null and non-account items give false. The loop returns true at the first login whose shared
     * record exists with the FULL role.
     */
    fun isSharedWithFullRights(item: SPItem?): Boolean {
        if (item is AccountBase) {
            val accountLogins: List<AccountLogin> = spItemManager.getAccountLogins(item)
            accountLogins.forEach {
                val sharedWebLogin = sharedItemManager.getSharedWebItemByLoginId(it.id)
                if (sharedWebLogin != null && sharedWebLogin.role == SharedItemRole.FULL) {
                    return true
                }
            }
        }

        return false
    }

    fun showConfirmDeleteDialog(context: Activity, spItem: SPItem, clickListener: View.OnClickListener) {
        val warningDialog = SPDialog(context)
        warningDialog.setCancelable(true)
        warningDialog.setTitle(context.getString(R.string.delete))
        warningDialog.setMessage(if (isSharedWithFullRights(spItem))
            context.getString(R.string.sharing_delete_shared_login_confirmation)
        else
            context.getString(R.string.really_detete_record))
        // The delete action sits on the negative button and runs the caller's listener.
        warningDialog.setNegativeButton(context.getString(R.string.delete), clickListener)
        // Cancel gets an empty listener, so it only dismisses the dialog.
        warningDialog.setNeutralButton(context.getString(R.string.cancel), View.OnClickListener { })
        warningDialog.show()
    }
}
