package com.cyvatro.android.autofill

import com.cyvatro.android.autofill.apptools.PkgInfo
import com.cyvatro.android.autofill.urls.UrlInfo
import com.cyvatro.android.autofill.windowtree.model.WindowNode

/**
 * Holds all informations needed for autofill detection.
 */
data class AutofillRequest(val historyFillEvent: HistoryFillEvent?,
	val fillHistoryOn: Boolean,
	val fillValues: List<WindowNode>,
	val pkgInfo: PkgInfo,
	/**Url for current activity / fragment.*/
	val url: UrlInfo)
