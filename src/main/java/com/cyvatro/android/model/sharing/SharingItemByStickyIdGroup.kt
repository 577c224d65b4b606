/*
 * A screen item keyed by a sticky id string, with data-class equality on that id.
 */
package com.cyvatro.android.model.sharing

import com.cyvatro.android.misc.ScreenItem

data class SharingItemByStickyIdGroup(val stickyId: String) : ScreenItem
