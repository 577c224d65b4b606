/*
 * Blocks adding new items when the sticky account info reports a free or expired account, opening
 * the expired screen instead.
 */
package com.cyvatro.android.activity.expiration

import android.app.Activity
import android.content.Context
import com.cyvatro.android.di.getAppInjector

fun interceptNewItem(activity: Activity): Boolean {
    return if (addNewItemNotAllowed(activity)) {
        startFreeLicenseActivity(activity)
        // True tells the caller the add was intercepted.
        true
    } else {
        false
    }
}

fun addNewItemNotAllowed(context: Context): Boolean {
    val stickyAccountInfo = context.getAppInjector().spAppManager.stickyAccountInfo
    return stickyAccountInfo.isFreeOrExpired
}
