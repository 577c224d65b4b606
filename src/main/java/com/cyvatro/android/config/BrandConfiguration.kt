/*
 * Holds brand flags for account creation, bookmarks and memos, plus the first and after-sync
 * activity classes.
 */
package com.cyvatro.android.config

import android.app.Activity

class BrandConfiguration(
        val allowCreateAccount : Boolean,
        val firstFrwActivity: Class<out Activity?>,
        val afterFrwSyncActivity : Class<out Activity>,
        val bookmarksEnabled: Boolean,
        val memosEnabled: Boolean
)
