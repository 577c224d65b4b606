/*
 * Wraps a SharedItem as a sharing screen item that can be constructed only within its module.
 */
package com.cyvatro.android.model.sharing

import com.cyvatro.android.spsl.model.SharedItem

class SharingItemByItemGroup internal constructor(val sharedItem: SharedItem) : AnySharingScreenItem
