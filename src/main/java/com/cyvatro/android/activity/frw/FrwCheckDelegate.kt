/*
 * Decides on activity start whether the first-run wizard must replace the current screen because
 * no SPDB file exists. Dependencies are injected at construction. showFrwAndFinish launches the
 * wizard, finishes the activity and sets a flag that makes later checkFrw calls return at once.
 */
package com.cyvatro.android.activity.frw

import android.app.Activity
import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.di.getAppInjector
import com.cyvatro.android.logging.SpLog
import javax.inject.Inject

class FrwCheckDelegate constructor(activity: Activity) {

    @Inject
    lateinit var spAppManager: SpAppManager

    @Inject
    lateinit var frwInvoker: FrwInvoker

    /**
     * Java callers see the getter as isPendingShowFrwAndFinish().
     */
    @get:JvmName("isPendingShowFrwAndFinish")
    var pendingShowFrwAndFinish: Boolean = false
        private set

    init {
        activity.getAppInjector().inject(this)
    }

    /**
     * Checks if FRW should be launched
     */
    fun checkFrw(activity: Activity) {
        // This stops a second wizard launch if the check runs again before the finished activity
        // is gone.
        if (pendingShowFrwAndFinish) {
            return
        }

        if (spAppManager.spdbFileExists().not()) {
            showFrwAndFinish(activity)
        }
    }

    /**
     * Launches frw activity and finishes the given activity.
     */
    fun showFrwAndFinish(activity: Activity) {
        SpLog.log("SpActivity initiated FRW - no SPDB found")
        frwInvoker.launchFrw(activity)
        activity.finish()
        pendingShowFrwAndFinish = true
    }
}
