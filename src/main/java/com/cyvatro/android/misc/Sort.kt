package com.cyvatro.android.misc

import com.cyvatro.android.CyvaTroApp
import java.text.Collator

/**
 * A new Collator on each read, using the app's current locale. Hold one in a local for long sorts.
 */
val collator: Collator
    @JvmName("newCollator") get() = Collator.getInstance(CyvaTroApp.getLocale())

/**
 * The function form of collator; Java callers reach it as SortKt.getCollator().
 */
fun getCollator(): Collator = collator
