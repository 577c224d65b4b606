package com.cyvatro.android.misc

/**
 * Interface for fragment that contains some [ScreenItem].
 *
 * @param <T> Type of screen item it contains
 */
interface ScreenItemOwnerFragment<T : ScreenItem> {

    val screenItem: T
}
