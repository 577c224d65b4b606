/*
 * Opens ExpiredActivity from the given activity, leaving the caller running.
 */
package com.cyvatro.android.activity.expiration

import android.app.Activity
import android.content.Intent

fun startFreeLicenseActivity(activity: Activity) {
    activity.startActivity(Intent(activity, ExpiredActivity::class.java))
}
