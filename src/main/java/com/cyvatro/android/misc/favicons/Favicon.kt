package com.cyvatro.android.misc.favicons

import android.graphics.Bitmap
import com.cyvatro.android.misc.drawables.SPDrawableTools

/**
 * A cached icon of a page url. A null rawData records that the page has no icon. time is when the
 * record was made, in milliseconds; the record is stale EXPIRATION_MS later.
 */
class Favicon {
    var url: String? = null
    var iconUrl: String? = null
    var rawData: ByteArray? = null
    var time: Long = 0

    /**
     * Decoded on each read; null for a recorded miss or data that does not decode.
     */
    val bitmap: Bitmap?
        get() = rawData?.let { SPDrawableTools.createBitmap(it) }

    fun isExpired(): Boolean = System.currentTimeMillis() - time > EXPIRATION_MS

    companion object {
        const val EXPIRATION_MS = 7L * 24 * 60 * 60 * 1000
    }
}
