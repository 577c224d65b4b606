/*
 * Turns a VIEW intent whose URI names sharing-invitation, either as its encoded path or as its
 * host, into a DeepLink holding the stickyId query parameter; any other intent yields null.
 */
package com.cyvatro.android.activity.mydata

import android.content.Intent
import android.net.Uri

import javax.inject.Inject

class DeepLinkParser @Inject constructor() {

    /**
     * Returns null if intent isn't deep link, otherwise returns DeepLink object
     */
    fun parseDeepLink(intent: Intent): DeepLink? {
        val action = intent.action
        val data = intent.dataString
        if (Intent.ACTION_VIEW == action && data != null) {
            val uri = Uri.parse(data)
            // Either match is enough, and if stickyId is absent the result is DeepLink(null)
            // rather than null, so callers still treat it as a deep link.
            if ((uri != null) && (uri.encodedPath == "/sharing-invitation" || uri.host == "sharing-invitation")) {
                val stickyIdHash = uri.getQueryParameter("stickyId")
                return DeepLink(stickyIdHash)
            }
        }
        return null
    }
}
