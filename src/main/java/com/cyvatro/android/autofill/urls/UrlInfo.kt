/*
 * Holds three URL strings, and only the WebView one may be null.
 */
package com.cyvatro.android.autofill.urls

data class UrlInfo(
    val webViewExtractedUrl: String?,
    val pkgExtractedUrl: String,
    val mainUrl: String
)
