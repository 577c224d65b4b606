/*
 * Base for the first-run wizard flow: launching its first screen, moving between steps and leaving
 * it once sync completes. Controllers come through Providers, so each get() asks the injector for
 * an instance. Subclasses must supply onConnected and may override onSyncCompleted and
 * startCreateAccount, which otherwise throws.
 */
package com.cyvatro.android.activity.frw

import android.app.Activity
import android.content.Intent
import com.cyvatro.android.config.BrandConfiguration
import com.cyvatro.android.misc.tracker.TrackersWrapper
import javax.inject.Inject
import javax.inject.Provider

abstract class FrwInvoker {

    @Inject
    lateinit var frwConnectController: Provider<FrwConnectController>

    @Inject
    lateinit var frwSyncController: Provider<FrwSyncController>
    @Inject
    lateinit var config: BrandConfiguration

    fun showStep2(activity: FrwActivity_3_1) {
        activity.startActivity(Intent(activity, FrwActivity_2::class.java))
    }

    abstract fun onConnected(activity: Activity, username: String, masterPassword: String)

    open fun startCreateAccount(activity: FrwAbstractActivity, email: String?) {
        throw NotImplementedError("startCreateAccount not available for ESET")
    }

    /**
     * First step - connect account
     */
    fun startConnectAccount(activity: FrwAbstractActivity, email: String?) {
        // The email is stored on the connect controller before its screen opens.
        frwConnectController.get().email = email
        activity.startActivity(Intent(activity, FrwActivity_3_1::class.java))
        activity.finish()
    }

    /**
     * Starts frw activity from given activity.
     */
    fun launchFrw(activity: Activity) {
        TrackersWrapper.trackEvent("FRW Started")
        val intent = Intent(activity, config.firstFrwActivity)
        // With CLEAR_TOP, if the first wizard activity is already in the task, the activities
        // above it are cleared rather than another copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
    }

    open fun onSyncCompleted(activity: Activity) {
        activity.startActivity(Intent(activity, config.afterFrwSyncActivity))
        activity.finish()
    }
}
