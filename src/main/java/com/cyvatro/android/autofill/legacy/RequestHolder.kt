/*
 * Bundles what a legacy autofill request needs: package and URL info, the involved window nodes,
 * the current HTML and the response and completion callbacks.
 */
package com.cyvatro.android.autofill.legacy

import com.cyvatro.android.autofill.apptools.PkgInfo
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface
import com.cyvatro.android.autofill.urls.UrlInfo
import com.cyvatro.android.autofill.windowtree.model.WindowNode

/**
 * Because this is a data class, equality and copy cover every field, callbacks included.
 */
data class RequestHolder(
        val forcedAuth: Boolean,
        val pkgInfo: PkgInfo,
        /**Nodes involved in request.*/
        val allNodes: List<WindowNode>,
        val url: UrlInfo,
        val currentHtml: String,
        val autofillResponseInterface: AutofillResponseInterface,
        val onRequestFinished: OnRequestFinished

)
