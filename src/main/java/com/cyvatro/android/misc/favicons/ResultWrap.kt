/*
 * Pairs a URL with the raw bytes fetched for it.
 */
package com.cyvatro.android.misc.favicons

internal class ResultWrap(val url: String, val data: ByteArray)
