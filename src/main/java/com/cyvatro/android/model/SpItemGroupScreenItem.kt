/*
 * Wraps an SPItemsGroup subtype as a ScreenItem, keeping its concrete type.
 */
package com.cyvatro.android.model

import com.cyvatro.android.misc.ScreenItem

class SpItemGroupScreenItem<T : SPItemsGroup>(val spItemGroup: T) : ScreenItem
