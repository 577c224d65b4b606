/*
 * Compares every shared web item with its linked account and login when the consistency preference
 * is on. It counts each mismatch in name, URL or username, logging each one. At the end it shows
 * an error toast and exports the database as it is if any were found, or a success toast
 * otherwise.
 */
package com.cyvatro.android.core

import android.app.Application

import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.ExportUtils
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.spsl.SharedItemManager
import com.cyvatro.android.spsl.model.SharedWebItem

import javax.inject.Inject
import javax.inject.Provider

class DataConsistencyChecker @Inject constructor(
        val context: Application,
        val exportUtils: Provider<ExportUtils>,
        val settingsPref: SettingsPref,
        val spItemManager: SpItemManager,
        val sharedItemManager: SharedItemManager
) {

	private val tag = "CONSISTENCY"

	private var inconsistencies = 0

	fun checkConsistency() {
		if (settingsPref.checkConsistencyPreference.get() == true) {
			// The count is reset at the start of each run, so results never carry over between
			// calls.
			inconsistencies = 0
			for (item in sharedItemManager.getAllItems()) {
				if (item is SharedWebItem) {
					// The account and login checks sit in separate try blocks, so a failed account
					// lookup still lets the login check run; failures are logged but not counted.
					try {
						val spItem = sharedItemManager.getSpItem(item)
						if (spItem.getName() != item.getName()) {
							report("account name does not match shared item description")
						}
						if (spItem.getUrl() != item.getUrl()) {
							report("account url does not match shared item url")
						}
					} catch (case: Exception) {
						SpLog.logException(tag, case)
					}
					try {
						val itemLogin = sharedItemManager.getSpItemLogin(item)
						if (itemLogin.getUsername() != item.getLogin()) {
							report("item login username does not match shared item login")
						}
					} catch (case: Exception) {
						SpLog.logException(tag, case)
					}
				}
			}
			// For example, one name mismatch plus one URL mismatch gives "CONSISTENCY found 2
			// issues. exporting DB".
			if (inconsistencies > 0) {
				val message = "$tag found $inconsistencies issues. exporting DB"
				SpLog.logError(message)
				SpDialogs.showToast(context, message, true, SpDialogs.ToastStyle.ERROR)
				// The exporter comes from a Provider, so it is only obtained when issues were
				// found.
				exportUtils.get().databaseExportAsIs(context)
			} else {
				val message = "$tag no issues found"
				SpLog.logError(message)
				SpDialogs.showToast(context, message, true, SpDialogs.ToastStyle.SUCCESS)
			}
		} else {
			SpLog.log("$tag skip checkConsistency")
		}
	}

	private fun report(reason: String) {
		++inconsistencies
		SpLog.logError("$tag: $reason")
	}
}
