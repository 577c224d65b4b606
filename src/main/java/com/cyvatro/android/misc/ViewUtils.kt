/*
 * Walks a context's ContextWrapper chain through baseContext until it meets an Activity, and
 * returns null if the chain ends without one.
 */
package com.cyvatro.android.misc

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

fun View.findActivity(): Activity? {
    return context.findActivity()
}

fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext?.let { it.findActivity() }
        else -> null
    }
}
