package com.cyvatro.android.misc.statusbar

import android.content.Context

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Holds resolved colour ints, not resource ids. Null means "not set". For example, (A,
 * B).coveredWith((null, C)) gives (A, C).
 */
internal data class SystemBarColors(val statusBarColor: Int?, val navBarColor: Int?) {
    /**
     * Resolves each resource id through ContextCompat, and a null id stays null.
     */
    constructor(context: Context, @ColorRes statusBarColor: Int?, @ColorRes navBarColor: Int?) : this(
            statusBarColor?.let { ContextCompat.getColor(context, it) },
            navBarColor?.let { ContextCompat.getColor(context, it) })

    /**
     * Covers this colors with provided [top].
     * For every null in top it takes underlying one.
     * The result may have null if both are null
     */
    fun coveredWith(top: SystemBarColors): SystemBarColors = SystemBarColors(
            top.statusBarColor ?: statusBarColor,
            top.navBarColor ?: navBarColor)
}
