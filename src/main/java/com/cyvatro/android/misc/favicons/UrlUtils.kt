/*
 * Resolves a relative URL against a base with java.net.URI, and on any failure logs and returns
 * the base unchanged.
 */
package com.cyvatro.android.misc.favicons

import com.cyvatro.android.logging.SpLog
import java.net.URI

internal fun resolveUrl(baseUrl: String, relativeUrl: String): String {
    return try {
        URI(baseUrl).resolve(relativeUrl).toString()
    } catch (e: Exception) {
        SpLog.logException(Exception("ResolveURL failed: base='$baseUrl' target='$relativeUrl'", e))
        baseUrl
    }
}
