/*
 * Wraps a replaceable SPItem as a ScreenItem and exposes its new-item flag.
 */
package com.cyvatro.android.model

import com.cyvatro.android.misc.ScreenItem

class SpItemScreenItem<T : SPItem>(var spItem: T) : ScreenItem {
    /**
     * Reads the flag from the current spItem on each access, so it follows reassignment.
     */
    val isNew: Boolean
        get() = spItem.isNew
}
