package com.cyvatro.android.misc

/**
 * Value holder; Java callers get overloaded constructors using defaults -1 and false.
 */
data class NotificationBlockersFixServiceStop @JvmOverloads constructor(val actionTag: Int = -1
                                              ,val forced: Boolean = false)
