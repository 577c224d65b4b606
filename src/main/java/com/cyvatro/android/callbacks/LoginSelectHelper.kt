/*
 * Finds stored accounts for a package and passes the chosen credentials to a
 * LoginCallbackInterface. getAllValues tries an automatic pick for non-browser packages and
 * otherwise falls back to getAllValuesForManualSelect. That method sorts every app and web account
 * by name and shows a searchable selection dialog, or an alert when nothing is saved. Every path
 * to credentials ends in submitItem, which forwards them to the callback. getPwd is separate: it
 * offers a generated password through the clipboard.
 */
package com.cyvatro.android.callbacks

import android.content.Context

import com.eset.passwordmanager.R
import com.cyvatro.android.accounts.AccountsController
import com.cyvatro.android.apps.PackageManagerHelper
import com.cyvatro.android.autofill.apptools.PkgInfo
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.core.data.SpItemManager
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.dialogs.ListSelectWithSearchDialogHelper
import com.cyvatro.android.fab.FloatingButton
import com.cyvatro.android.lists.AccountsFilter
import com.cyvatro.android.lists.LoginSearchAdapter
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.AsyncUtils
import com.cyvatro.android.misc.ClipboardUtils
import com.cyvatro.android.misc.MiscMethods
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.misc.SpItemSortUtils
import com.cyvatro.android.misc.passgen.TspGeneratePasswordSettings
import com.cyvatro.android.model.acc.AccountApp
import com.cyvatro.android.model.acc.AccountBase
import com.cyvatro.android.model.acc.AccountLogin

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject
import javax.inject.Provider

/**
 * The given context is used for injection, strings and alerts, and themedContext is derived from
 * it once, for the selection dialog.
 */
class LoginSelectHelper(val context: Context) {
    @Inject
    lateinit var spAppManager: SpAppManager

    @Inject
    internal lateinit var spItemManager: SpItemManager

    @Inject
    lateinit var accountsController: AccountsController

    @Inject
    internal lateinit var accountsFilter: AccountsFilter

    @Inject
    lateinit var floatingButton: Provider<FloatingButton>

    @Inject
    lateinit var packageManagerHelper: PackageManagerHelper

    /**
     * Read each time showLoginSelectDialog builds an adapter, so a change only affects dialogs
     * opened afterwards.
     */
    var showFavicons = false

    val themedContext: Context = MiscMethods.getThemedContext(context)

    init {
        // Fills every @Inject lateinit field, and any read of them before this line would throw
        // UninitializedPropertyAccessException.
        context.getAppInjector().inject(this)
    }

    fun setShowFaviconsInSearch(value: Boolean) {
        this.showFavicons = value
    }

    fun getAllValues(pkgInfo: PkgInfo, callback: LoginCallbackInterface) {
        SpLog.logError("JSInterface: getAllValues $pkgInfo ${pkgInfo.isBrowser}")
        // Stays false unless a single unambiguous login was submitted, and false sends the flow to
        // manual selection.
        var autoSubmit = false
        if (!pkgInfo.isBrowser) {
            val possibleApp = mutableListOf<AccountApp>()
            for (app in spItemManager.appAccounts) {
                if (pkgInfo.pkgName == app.packageName) {
                    possibleApp.add(app)
                }
            }
            // Auto-submit needs exactly one app account with this packageName and exactly one
            // login in it; zero or two matches show the dialog instead.
            if (possibleApp.size == 1) {
                val appLogins: List<AccountLogin> =
                    spItemManager.getAccountLogins(possibleApp[0])
                if (appLogins.size == 1) {
                    // submitItem always returns true, so reaching this call skips the manual
                    // dialog.
                    autoSubmit = submitItem(possibleApp[0], appLogins[0], callback)
                }
            }
        }
        if (!autoSubmit) {
            getAllValuesForManualSelect(pkgInfo, callback)
        }

    }

    /**
     * As JSInterface.getPwd, but with no page to fill the password is handed over on the
     * clipboard.
     */
    fun getPwd(id: String) {
        SpLog.logError("JSInterface: getPwd: $id")
        val settings = TspGeneratePasswordSettings()
        // Dialog creation and display run inside AsyncUtils.startOnMain, and the button handler
        // captures the settings object created above.
        AsyncUtils.startOnMain(Action {
            val dialog = SPDialog(context)
            dialog.setUseSPIcon(true)
            dialog.setTitle(R.string.autofill_pass_gen)
            dialog.setPositiveButton(context.getString(R.string.autofill_pass_gen)) {
                val password = settings.GeneratePassword()
                settings.savePassword(password, "")
                // The password goes to the clipboard because there is no page field to fill.
                ClipboardUtils.copy(password, context)
            }
            dialog.setNegativeButton(context.getString(R.string.close), null)
            dialog.show()
            settings.openStorage(context)
        })
    }

    fun getAllValuesForManualSelect(pkg: PkgInfo, handler: LoginCallbackInterface) {
        SpLog.logError("JSInterface: getAllValuesForManualSelect $pkg")
        // The marker times two phases separately, loading and sorting the accounts, then preparing
        // the dialog, and each duration is logged.
        var marker = System.currentTimeMillis()
        // App and web accounts are always combined, whatever pkg.isBrowser is, so the user can
        // pick any saved login.
        val accounts =
            SpItemSortUtils.sortSPItemsByName(spItemManager.appAccounts + spItemManager.webAccounts)
        if (accounts.isEmpty()) {
            val title = context.getString(R.string.autofill_no_account_saved)
            val msg = if (pkg.isBrowser) {
                context.getString(R.string.autofill_no_account_for_this_site)
            } else {
                context.getString(R.string.autofill_no_appaccount_for_this_app)
            }
            // Returns early so an empty selection dialog is never shown.
            showAlertDialog(2, title, msg)
            return
        }
        SpLog.logError("JSInterface: PROCESS RESULT ${(System.currentTimeMillis() - marker)}")
        marker = System.currentTimeMillis()
        showLoginSelectDialog(
            themedContext,
            accounts,
            object : LoginSelectedCallback {
                override fun onSelected(base: AccountBase?, login: AccountLogin) {
                    // The Boolean from submitItem is ignored here.
                    submitItem(base, login, handler)
                }
            })
        SpLog.logError("JSInterface: PREPARATE DIALOG ${(System.currentTimeMillis() - marker)}")
    }

    fun showLoginSelectDialog(
        context: Context,
        data: List<AccountBase>,
        callback: LoginSelectedCallback
    ) {
        val dialogAdapter = LoginSearchAdapter(context)
        dialogAdapter.showIcons(showFavicons)

        // Each query is filtered on the computation scheduler, and switchMapSingle drops an older
        // query's pending result when a newer query arrives. The adapter is updated on the main
        // thread with the logins of the matching accounts.
        ListSelectWithSearchDialogHelper.showListSelectWithSearchDialog<AccountLogin>(
            context, dialogAdapter, { observable ->
                observable
                    .switchMapSingle { query ->
                        accountsFilter
                            .filterRx(data, query)
                            .subscribeOn(Schedulers.computation())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list -> dialogAdapter.setItems(getLogins(list)) }
            }
        ) {
            // Maps the picked login back to its owning item, which may be null, and that is why
            // the callback takes AccountBase?.
            val pwd = spItemManager.getSpItemForAccountLogin(it)
            callback.onSelected(pwd, it)
        }
    }

    interface LoginSelectedCallback {
        fun onSelected(base: AccountBase?, login: AccountLogin)
    }

    /**
     * Keeps the order of accountBases, a base with no logins adds nothing, and an empty input
     * gives an empty list.
     */
    fun getLogins(accountBases: List<AccountBase>): List<AccountLogin> {
        val accountLogins = mutableListOf<AccountLogin>()
        for (base in accountBases) {
            accountLogins.addAll(spItemManager.getAccountLogins(base))
        }
        return accountLogins
    }

    /**
     * Always returns true, and only getAllValues uses that value, to decide whether to skip manual
     * selection.
     */
    fun submitItem(base: AccountBase?, login: AccountLogin, lci: LoginCallbackInterface): Boolean {
        lci.passCredentials(base, login)
        return true
    }

    fun showAlertDialog(style: Int, title: String?, message: String?) {
        // The alert is posted through AsyncUtils.startOnMain, so callers need not be on the main
        // thread.
        AsyncUtils.startOnMain(Action { SpDialogs.showAlert(style, title, message, context,true) })
    }
}
