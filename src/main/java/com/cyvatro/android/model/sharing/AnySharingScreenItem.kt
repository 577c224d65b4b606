package com.cyvatro.android.model.sharing

import com.cyvatro.android.misc.ScreenItem

/**
 * Marks the screens of the sharing center, so lists and the drawer can select the sharing entry.
 */
interface AnySharingScreenItem : ScreenItem
