/*
 * Groups window nodes with their UrlInfo and an isForcedAuth flag.
 */
package com.cyvatro.android.autofill.windowtree.model

import com.cyvatro.android.autofill.urls.UrlInfo

data class WindowStructure(
    val nodesList: List<WindowNode>,
    val url: UrlInfo,
    val isForcedAuth: Boolean
)
