/*
 * Supplies this brand's sync details as a single injected instance: the sync method follows the
 * account state, and the method setting flag is a plain field that defaults to false and is
 * returned by its getter.
 */
package com.cyvatro.android.sync

import com.cyvatro.android.spc.SpcManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EsetSyncDetails @Inject constructor() : BrandSyncDetails {

    override fun getSyncMethodSettingEnabled(): Boolean {
        return syncMethodSettingEnabled
    }

    @Inject
    lateinit var spcManager: SpcManager
    @JvmField
    var syncMethodSettingEnabled = false

    /**
     * Returns 1 when the account is neither free nor expired, and 0 otherwise.
     */
    override fun getSyncMethod(): Int {
        val aInfo = spcManager.stickyAccountInfo
        return if (!aInfo.isFreeOrExpired()) {
            1
        } else {
            0
        }
    }
}
