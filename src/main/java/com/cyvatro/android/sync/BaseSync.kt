package com.cyvatro.android.sync

import com.cyvatro.android.core.SpAppManager
import com.cyvatro.android.spc.api.ifc.SpcException
import com.cyvatro.android.spsl.SharedItemManager
import java.util.concurrent.Callable
import javax.inject.Inject

open class BaseSync {

    @Inject
    lateinit var sharedItemManager: SharedItemManager
    @Inject
    lateinit var spAppManager: SpAppManager

    /**
     * Runs the given synchronization, then synchronizes shared items and caches the app state
     * @return result of the given synchronization
     */
    @Throws(SpcException::class)
    fun wrappedSharedSync(innerSync: Callable<Int>): Int {

        // If innerSync throws, the exception propagates and neither shared-item sync nor caching
        // runs. Otherwise its result is returned after both.
        val response: Int = innerSync.call()

        if (spAppManager.spdbFileExists()) {
            sharedItemManager.synchronize()
        }
        spAppManager.cache()
        return response
    }
}
