/*
 * Fills in the connect and after-sync steps of the wizard. On connect, it unlocks with the entered
 * credentials and then sets up sync with the brand's sync method. After sync, it updates the FF
 * service before the base class moves on.
 */
package com.cyvatro.android.activity.frw

import android.app.Activity
import com.cyvatro.android.extensions.ff.FFServiceManager
import com.cyvatro.android.sync.BrandSyncDetails
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EsetFrwInvoker @Inject constructor() : FrwInvoker() {

    @Inject
    lateinit var brandSyncDetails: BrandSyncDetails

    override fun onConnected(activity: Activity, username: String, masterPassword: String) {
        // Unlock runs before setupSync, in that order.
        frwSyncController.get().unlockFrw(username, masterPassword)
        frwSyncController.get().setupSync(activity, brandSyncDetails.syncMethod)
    }

    override fun onSyncCompleted(activity: Activity) {
        FFServiceManager.updateService(activity)
        super.onSyncCompleted(activity)
    }
}
