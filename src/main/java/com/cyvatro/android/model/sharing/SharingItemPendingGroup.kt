package com.cyvatro.android.model.sharing

/**
 * The list of pending share requests. The pending screen reads nothing from it.
 */
class SharingItemPendingGroup : AnySharingScreenItem
