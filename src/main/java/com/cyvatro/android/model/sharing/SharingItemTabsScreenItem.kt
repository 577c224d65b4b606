package com.cyvatro.android.model.sharing

/**
 * The sharing center's tabs screen. It has no state of its own.
 */
class SharingItemTabsScreenItem : AnySharingScreenItem
