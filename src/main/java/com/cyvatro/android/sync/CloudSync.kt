/*
 * Runs a cloud synchronization for one activity and reports the outcome through a CloudSyncResult
 * callback. synchronize is the entry point: it checks the account, then the network, optionally
 * opens the cloud connection, and hands off to doSynchronizationAndShowResult. That method runs
 * the sync through the inherited wrappedSharedSync and maps the result code, or the exception's
 * code, to toasts, alerts, retries or recovery dialogs. The two replace dialogs re-enter
 * synchronize from a background task with a fixed mode, so one callback can be reached from
 * several paths. The checks post their own alerts to the UI thread, while the sync call itself
 * runs on the calling thread.
 */
package com.cyvatro.android.sync

import android.app.Activity
import android.widget.LinearLayout
import com.eset.passwordmanager.R
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.core.async.AsyncTaskWithDialog
import com.cyvatro.android.core.enc.XString
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.dbincompatible.DatabaseIncompatibleDialog
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.dialogs.simpleActivityDialog
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.Connection
import com.cyvatro.android.misc.SPDialog
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.spc.SpcConnection
import com.cyvatro.android.spc.api.ifc.SpcException
import com.cyvatro.android.spc.api.ifc.SpcSyncException
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.Callable
import javax.inject.Inject

/**
 * Syncs passwords and data to Sticky Password Cloud
 */
class CloudSync(val activity: Activity) : BaseSync() {

    @Inject
    lateinit var connection: Connection
    @Inject
    lateinit var settingsPref: SettingsPref

    /**
     * Injection must run here, before any method reads connection, settingsPref or the
     * spAppManager and sharedItemManager fields inherited from BaseSync, because all are lateinit
     * and would throw if read first.
     */
    init {
        activity.getAppInjector().inject(this)
    }

    /**
     * Receives the final outcome, but a failed attempt can later be followed by another outcome
     * for the same object when a replace dialog starts a new attempt.
     */
    interface CloudSyncResult {
        fun onSuccess()
        fun onFail()
    }

    /**
     * Returns true for any mode when the account is neither free nor expired; for a free or
     * expired account only mode 1 passes, so mode 0 or 2 shows the error alert and returns false.
     */
    fun checkAccountStatus(synchronizationMode: Int): Boolean {
        val stickyAccountInfo = spAppManager.stickyAccountInfo
        if (stickyAccountInfo.isFreeOrExpired()) {
            // mode 1 (download from cloud) stays allowed for free or expired accounts
            if (synchronizationMode == 1) {
                return true
            }

            activity.runOnUiThread {
                SpDialogs.showAlert(2,
                        activity.getString(R.string.error),
                        activity.getString(R.string.free_set_up),
                        activity)
            }
            return false
        }
        return true
    }

    fun checkInternetConnection(manual: Boolean): Boolean {
        if (connection.isConnection()) {
            // Only manual syncs ask about Wi-Fi; an automatic sync on mobile data passes straight
            // through to return true.
            if (settingsPref.isWifiOnlySync() && manual && !connection.isWiFi()) {
                // Shows the dialog on the main thread and blocks the caller until a button or
                // cancel gives the answer, so waiting here on the main thread would stall the
                // dialog being waited for; cancel counts as false.
                return simpleActivityDialog(activity) { activity, callback ->
                    SPDialog(activity).apply {
                        setTitle(activity.getString(R.string.no_wifi_sync_dialog_title))
                        setMessage(activity.getString(R.string.no_wifi_sync_dialog_message))

                        setPositiveButton(activity.getString(R.string.sync)) { callback.dismissWithResult(true) }
                        setNeutralButton(activity.getString(R.string.cancel)) { callback.dismissWithResult(false) }
                        setOnCancelListener { callback.dismissWithResult(false) }

                    }
                }.subscribeOn(AndroidSchedulers.mainThread()).blockingGet()
            }
            return true
        }

        // With no connection at all, a snackbar is shown and false is returned whether or not the
        // sync is manual.
        activity.runOnUiThread {
            SpDialogs.showSnackbar(activity,
                    activity.resources.getString(R.string.you_are_not_connected_to_the_internet),
                    true,
                    SpDialogs.ToastStyle.ERROR)
        }
        return false
    }

    /**
     * Synchronizes the local database with Sticky Password Cloud, followed by the shared items
     *
     * @param synchronizationMode what type of synchronization should be done
     * @param cloudSpdbPassword   current SpDB password to Sticky Password Cloud
     *
     * @return result code of the synchronization
     * @throws SpcException
     */
    @Throws(SpcException::class)
    fun doSynchronization(synchronizationMode: Int, cloudSpdbPassword: XString?): Int {
        // wrappedSharedSync returns the cloud result code and only afterwards syncs shared items,
        // if the local database file exists, and caches app state, so an exception from the cloud
        // sync skips both steps.
        val spcManager = spAppManager.spcManager
        val spdbManager = spAppManager.spdbManager
        return wrappedSharedSync(Callable {
            spcManager.synchronize(activity, synchronizationMode, spdbManager, cloudSpdbPassword)
        })
    }

    /**
     * Shown for code 9113; the dialog only offers a new attempt and does not change the failure
     * already reported for the earlier one.
     */
    fun showReplaceCloudDialog(cloudSpdbPassword: XString?, result: CloudSyncResult) {
        activity.runOnUiThread {
            SPDialog(activity).run {
                setStyle(1)
                setTitle(activity.getString(R.string.sync_unsuccessful))

                setMessage(activity.getString(R.string.err9113_msg))

                // Runs on a background task with checkSpcConnection false and manual false,
                // reusing the same callback; the account and network checks still run.
                setPositiveButton(activity.getString(R.string.upload_db)) {
                    object : AsyncTaskWithDialog<Unit>(activity) {
                        override fun doInBackground(vararg params: Any?) {
                            // mode 2 uploads the local database to the cloud
                            synchronize(2, checkSpcConnection = false, cloudSpdbPassword = cloudSpdbPassword, cloudSyncResult = result)
                        }
                    }.execute()
                }

                // Skipping reports failure a second time, since doSynchronizationAndShowResult
                // already called onFail right after opening this dialog.
                setNeutralButton(activity.getString(R.string.skip_sync)) { result.onFail() }

                setButtonsOrientation(LinearLayout.VERTICAL)
                show()
            }
        }
    }

    /**
     * Shown for code 9109; it works like showReplaceCloudDialog but offers to download instead of
     * upload.
     */
    fun showReplaceLocalDialog(cloudSpdbPassword: XString?, result: CloudSyncResult) {
        activity.runOnUiThread {
            SPDialog(activity).run {
                setStyle(1)
                setTitle(activity.getString(R.string.sync_unsuccessful))

                setMessage(activity.getString(R.string.err9109_msg))

                setPositiveButton(activity.getString(R.string.download_db)) {
                    object : AsyncTaskWithDialog<Unit>(activity) {
                        override fun doInBackground(vararg params: Any?) {
                            // mode 1 downloads the cloud database to the device
                            synchronize(1, checkSpcConnection = false, cloudSpdbPassword = cloudSpdbPassword, cloudSyncResult = result)
                        }
                    }.execute()
                }

                setNeutralButton(activity.getString(R.string.skip_sync)) { result.onFail() }

                setButtonsOrientation(LinearLayout.VERTICAL)
                show()
            }
        }

    }

    /**
     * Any code returned without an exception counts as success; codes 9200 to 9203 also get a
     * success toast, but only for a manual sync.
     */
    fun doSynchronizationAndShowResult(synchronizationMode: Int, cloudSpdbPassword: XString?, manual: Boolean, result: CloudSyncResult) {
        try {
            val spcResultCode = doSynchronization(synchronizationMode, cloudSpdbPassword)
            // In debug builds the code is appended to the toast, so code 9201 gives its message
            // followed by " (9201)".
            val resultCodeForTooast = if (CyvaTroApp.DEBUG) " ($spcResultCode)" else ""

            when (spcResultCode) {
                9200,
                9201,
                9202,
                9203 ->

                    if (manual) {
                        SpDialogs.showToast(activity,
                                SpDialogs.getMessageForSpcResultCode(spcResultCode, null) + resultCodeForTooast,
                                true,
                                SpDialogs.ToastStyle.SUCCESS)
                    }
            }
            syncSuccess(result)

        } catch (spcEx: SpcException) {
            SpLog.logException("Sync exec with unexpected error", spcEx)
            when (spcEx.lastSpcCode) {
                // Retries through the full path with the defaults of synchronize: mode 0,
                // connection check on, no cloud password and not manual, so the original mode,
                // password and manual flag are not carried over.
                1001, 1002, 4002 -> {
                    synchronize(cloudSyncResult = result)
                    return
                }

                9107,
                9111 -> {
                    // An incompatible database gets its own dialog, whose callback reports
                    // failure; a compatible one falls through to the onFail after the when.
                    if (spcEx is SpcSyncException && !spcEx.isDbCompatible()) {
                        DatabaseIncompatibleDialog.showDBIncompatibleDialog(activity, Runnable { result.onFail() })
                        return
                    }
                    if (manual) {
                        SpDialogs.showAlertForSpcException(spcEx, activity)
                    }
                }

                // onFail is reported at once, before the user answers the dialog.
                9109 -> {
                    showReplaceLocalDialog(cloudSpdbPassword, result)
                    result.onFail()
                    return
                }

                9113 -> {
                    showReplaceCloudDialog(cloudSpdbPassword, result)
                    result.onFail()
                    return
                }

                else -> {
                    if (manual) {
                        SpDialogs.showAlertForSpcException(spcEx, activity)
                    }
                    result.onFail()
                    return
                }
            }
            // Reached after 9107/9111 with a compatible database.
            result.onFail()
        }
    }

    /**
     * The timestamp is in epoch milliseconds and is stored before onSuccess, so listeners already
     * see the new value.
     */
    fun syncSuccess(result: CloudSyncResult) {
        settingsPref.setLastSyncTimestamp(System.currentTimeMillis())
        result.onSuccess()
    }

    /**
     * The defaults describe an automatic sync: mode 0, a connection check, no password and not
     * manual.
     */
    internal fun synchronize(synchronizationMode: Int = 0,
                             checkSpcConnection: Boolean = true,
                             cloudSpdbPassword: XString? = null,
                             manual: Boolean = false,
                             cloudSyncResult: CloudSyncResult) {
        SpLog.log("CloudSync.synchronize ( mode " + synchronizationMode + ", flagCheckSpcConnection " + checkSpcConnection + ")")

        if (!checkAccountStatus(synchronizationMode)) {
            cloudSyncResult.onFail()
            return
        }

        if (!checkInternetConnection(manual)) {
            cloudSyncResult.onFail()
            return
        }

        // Both connection callbacks arrive asynchronously; on failure the app state is cached here
        // because wrappedSharedSync, which would normally cache it, never ran.
        if (checkSpcConnection) {
            SpcConnection.spcConnect(activity, object : SpcConnection.SpcConnectResult {
                override fun onSuccess() {
                    doSynchronizationAndShowResult(synchronizationMode, cloudSpdbPassword, manual, cloudSyncResult)
                }

                override fun onFail() {
                    spAppManager.cache()
                    cloudSyncResult.onFail()
                }
            })

        } else {
            // The replace dialogs take this branch and go straight to the sync without a new
            // connection step.
            doSynchronizationAndShowResult(synchronizationMode, cloudSpdbPassword, manual, cloudSyncResult)
        }
    }
}
