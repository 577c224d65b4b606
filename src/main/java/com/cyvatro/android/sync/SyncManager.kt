/*
 * Decides whether and how to synchronize the password database, either dispatching on the brand's
 * sync method to the sync settings screen, cloud sync or local sync, or falling back to shared
 * item synchronization. Entry points for manual sync, unlock, item edits, master password changes
 * and database upload or download check connectivity, account status and preferences before
 * acting. Cloud work goes through the two cloudSynchronize overloads, which build a fresh
 * CloudSync for each call and forward a result callback. Each shared-item sync path here then
 * calls spAppManager.cache(). The class keeps no state of its own beyond its injected
 * collaborators.
 */
package com.cyvatro.android.sync

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import com.eset.passwordmanager.R
import com.cyvatro.android.activity.expiration.startFreeLicenseActivity
import com.cyvatro.android.activity.preferences.SettingsActivity
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.core.async.AsyncTaskWithDialog
import com.cyvatro.android.core.enc.XString
import com.cyvatro.android.core.preferences.SettingsPref
import com.cyvatro.android.logging.SpLog
import com.cyvatro.android.misc.Connection
import com.cyvatro.android.misc.SpDialogs
import com.cyvatro.android.model.SPItem
import com.cyvatro.android.model.acc.AccountWeb
import com.cyvatro.android.spc.SpcConnection
import com.cyvatro.android.spsl.SharedItemManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject
constructor() {

    companion object

    // Field-injected collaborators; calling any method before injection has run throws
    // UninitializedPropertyAccessException when the first of these fields is read.
    @Inject
    lateinit var brandSyncDetails: BrandSyncDetails
    @Inject
    lateinit var settingsPref: SettingsPref
    @Inject
    lateinit var connection: Connection
    @Inject
    lateinit var localSync: LocalSync
    @Inject
    internal lateinit var resources: Resources
    @Inject
    internal lateinit var spAppManager: SpAppManager
    @Inject
    internal lateinit var sharedItemManager: SharedItemManager

    // Returns false only when the sync method is 1, the account is neither free nor expired, and
    // either Wi-Fi-only sync is off or the device is on Wi-Fi. For example, a paid account with
    // Wi-Fi-only on and a mobile connection gets true.
    fun isCloudSyncToSkip(): Boolean {
        var skip = true
        // 1 = cloud sync
        if (brandSyncDetails.getSyncMethod() == 1) {
            val stickyAccountInfo = spAppManager.stickyAccountInfo

            if (!stickyAccountInfo.isFreeOrExpired) {
                skip = if (settingsPref.isWifiOnlySync) {
                    !connection.isWiFi
                } else {
                    false
                }
            }
        }
        return skip
    }

    // Free or expired accounts are sent to the free license screen and never reach doSync.
    fun startSyncManual(activity: Activity) {
        SpLog.logError("MyDataAStart Sync")

        val stickyAccountInfo = spAppManager.stickyAccountInfo
        if (stickyAccountInfo.isFreeOrExpired) {
            startFreeLicenseActivity(activity)
            return
        }

        doSync(activity)
    }

    fun doNoSync(activity: Activity) {
        SettingsActivity.openSettings(activity, SettingsActivity.syncSettings)
    }

    // The background task passes true as flagContainsSharedItems, which cloudSynchronize forwards
    // to CloudSync as manual; both result callbacks are empty, so no outcome reaches the caller.
    @SuppressLint("StaticFieldLeak")
    fun doCloudSync(activity: Activity) {
        object : AsyncTaskWithDialog<Unit>(activity) {
            override fun doInBackground(vararg params: Any) {
                cloudSynchronize(activity, true, object : CloudSync.CloudSyncResult {
                    override fun onSuccess() {
                    }

                    override fun onFail() {
                    }
                })
            }
        }.execute()
    }

    // Sync method values other than 0, 1 and 2 do nothing.
    fun doSync(activity: Activity) {
        when (brandSyncDetails.getSyncMethod()) {
            // no sync
            0 -> doNoSync(activity)

            // cloud sync
            1 -> doCloudSync(activity)

            // local sync
            2 -> localSync.doLocalSync(activity)

            else -> {
            }
        }
    }

    fun syncAfterSharedItemAction() {
        sharedOnlySynchronize()
    }

    // Only AccountWeb items are checked for sharing; any other item type passes false.
    fun syncOnItemModified(activity: Activity, item: SPItem) {
        var flagContainsSharedItems = false
        if (item is AccountWeb) {
            flagContainsSharedItems = sharedItemManager.isSharedWebAccount(item.id)
        }
        processSyncAfterChanges(activity, flagContainsSharedItems)
    }

    // Runs the task from the UI thread, so callers on a background thread can use it. The flag
    // becomes processSync's syncSharedItems argument.
    @SuppressLint("StaticFieldLeak")
    fun processSyncAfterChanges(activity: Activity, flagContainsSharedItems: Boolean) {
        activity.runOnUiThread {
            object : AsyncTaskWithDialog<Unit>(activity) {
                override fun doInBackground(vararg params: Any) {
                    processSync(activity, flagContainsSharedItems)
                }
            }.execute()
        }
    }

    // JvmOverloads gives Java callers an overload without onComplete, which then defaults to a
    // no-op.
    @JvmOverloads
    fun processSyncAfterUnlock(activity: Activity, onComplete: Runnable = Runnable { }) {
        val time = System.currentTimeMillis()
        val logoutPref = settingsPref.lastSyncTimestamp

        // sync again only if the last one is at least five minutes old
        if (connection.isConnection && time - logoutPref >= 300000L) {
            if (!isCloudSyncToSkip() && settingsPref.isAutoSync) {
                cloudSynchronize(activity, false, object : CloudSync.CloudSyncResult {
                    override fun onSuccess() {
                        onComplete.run()
                    }

                    override fun onFail() {
                        onComplete.run()
                    }
                })
            } else {
                sharedOnlySynchronizeWithSpcCheck(activity, onComplete)
            }
        } else if (!connection.isConnection) {
            spAppManager.cache()
            onComplete.run()
        } else {
            verifyMasterPassword(activity, onComplete)
        }
    }


    // Any method other than cloud sync counts as success at once, so the caller can go ahead with
    // the password change.
    fun syncBeforeMpChange(activity: Activity, callback: CloudSync.CloudSyncResult) {
        val syncMethod = brandSyncDetails.getSyncMethod()

        if (syncMethod != 1) {
            callback.onSuccess()
            return
        }

        cloudSynchronize(activity, false, object : CloudSync.CloudSyncResult {
            override fun onSuccess() {
                callback.onSuccess()
            }

            override fun onFail() {
                callback.onFail()
            }
        })
    }

    fun syncAfterMpChange(activity: Activity, oldDatabasePassword: XString, onComplete: Runnable) {
        val syncMethod = brandSyncDetails.getSyncMethod()

        if (syncMethod == 1) {
            // Passes mode 0 with forceProcessData set and the old database password; onComplete
            // runs on both success and failure.
            cloudSynchronize(activity, 0, true, oldDatabasePassword, object : CloudSync.CloudSyncResult {
                override fun onSuccess() {
                    onComplete.run()
                }

                override fun onFail() {
                    onComplete.run()
                }
            })
        } else {
            sharedOnlySynchronize()
            onComplete.run()
        }
    }

    fun downloadCloudDb(activity: Activity, callback: CloudSync.CloudSyncResult) {
        // On success the local database is initialized again before shared items are synchronized
        // and the caller is told.
        cloudSynchronize(activity, 1, true, null, object : CloudSync.CloudSyncResult {
            override fun onSuccess() {
                spAppManager.initSpdb()
                sharedOnlySynchronize()
                callback.onSuccess()
            }

            override fun onFail() {
                callback.onFail()
            }
        })
    }

    fun createAndUploadDb(activity: Activity, onSuccess: Runnable) {

        val syncMethod = brandSyncDetails.getSyncMethod()

        if (syncMethod == 1) {
            val stickyAccountInfo = spAppManager.stickyAccountInfo
            // Free or expired cloud accounts only get an error snackbar, and onSuccess is not run.
            if (stickyAccountInfo.isFreeOrExpired) {
                SpDialogs.showSnackbar(activity, resources.getString(R.string.could_not_create_account), true,
                        SpDialogs.ToastStyle.ERROR)
            } else {
                putDB2Cloud(activity, onSuccess)
            }
        } else {
            // Without cloud sync nothing is uploaded; shared items are synchronized and onSuccess
            // runs straight away.
            sharedOnlySynchronize()
            onSuccess.run()
        }
    }

    // Failure shows a snackbar and is not passed back, so onSuccess runs only when the upload
    // succeeds.
    fun putDB2Cloud(activity: Activity, onSuccess: Runnable) {
        uploadDbToCloud(activity, object : CloudSync.CloudSyncResult {
            override fun onSuccess() {
                onSuccess.run()
            }

            override fun onFail() {
                SpDialogs.showSnackbar(activity, resources.getString(R.string.db_download_failed),
                        true, SpDialogs.ToastStyle.ERROR)
            }

        })
    }

    fun uploadDbToCloud(activity: Activity, result: CloudSync.CloudSyncResult) {
        // Offline, the snackbar is the only outcome and neither result callback is invoked.
        if (!connection.isConnection) {
            SpDialogs.showSnackbar(activity,
                    resources.getString(R.string.you_are_not_connected_to_the_internet),
                    true, SpDialogs.ToastStyle.ERROR)
            return
        }

        cloudSynchronize(activity, 2, false, null, object : CloudSync.CloudSyncResult {
            override fun onSuccess() {
                result.onSuccess()
            }

            override fun onFail() {
                result.onFail()
            }
        })
    }


    // Shorthand that always includes shared items when cloud sync is skipped.
    fun processSync(activity: Activity): Boolean {
        return processSync(activity, true)
    }

    // Returns cache()'s result only when offline; once connected it returns true whatever the sync
    // outcome, because the result callbacks only log.
    fun processSync(activity: Activity, syncSharedItems: Boolean): Boolean {
        if (!connection.isConnection) {
            return spAppManager.cache()
        }


        if (!isCloudSyncToSkip()) {
            cloudSynchronize(activity, false, object : CloudSync.CloudSyncResult {
                override fun onSuccess() {
                    SpLog.log("Synchronization successful")
                }

                override fun onFail() {
                    SpLog.logError("Synchronization failed")
                }
            })
        } else if (syncSharedItems) {
            sharedOnlySynchronize()
        }
        return true
    }

    //region Helper

    fun verifyMasterPassword(activity: Activity, onComplete: Runnable) {
        // The connection outcome does not change the flow: both branches cache and then run
        // onComplete.
        SpcConnection.spcConnect(activity, object : SpcConnection.SpcConnectResult {
            override fun onSuccess() {
                spAppManager.cache()
                onComplete.run()
            }

            override fun onFail() {
                spAppManager.cache()
                onComplete.run()
            }
        })
    }


    fun sharedOnlySynchronizeWithSpcCheck(activity: Activity, onComplete: Runnable) {
        SpcConnection.spcConnect(activity, object : SpcConnection.SpcConnectResult {
            override fun onSuccess() {
                // The finally block makes sure cache() and onComplete still run if shared item
                // synchronization throws.
                try {
                    sharedItemManager.synchronize()
                } finally {
                    spAppManager.cache()
                    onComplete.run()
                }
            }

            override fun onFail() {
                spAppManager.cache()
                onComplete.run()
            }
        })
    }

    fun sharedOnlySynchronize() {
        sharedItemManager.synchronize()
        spAppManager.cache()
    }

    // Default overload; flagContainsSharedItems is passed to CloudSync as its manual argument.
    fun cloudSynchronize(activity: Activity, flagContainsSharedItems: Boolean = false, result: CloudSync.CloudSyncResult) {
        CloudSync(activity).synchronize(manual = flagContainsSharedItems, cloudSyncResult = result)
    }

    // Full overload used for explicit modes 0, 1 and 2; oldDbPassword is non-null only from
    // syncAfterMpChange.
    fun cloudSynchronize(activity: Activity, syncMode: Int, forceProcessData: Boolean, oldDbPassword: XString?, result: CloudSync.CloudSyncResult) {
        CloudSync(activity).synchronize(syncMode, forceProcessData, oldDbPassword, cloudSyncResult = result)
    }
}
