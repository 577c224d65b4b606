/*
 * Describes an installed app by name, icon and package.
 */
package com.cyvatro.android.fragment

import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

/**
 * The default packageName dereferences resolveInfo with !!, so omitting packageName with a null
 * resolveInfo throws NullPointerException.
 */
data class AndroidAppInfo(
        val name: String,
        val icon: Drawable?,
        val resolveInfo: ResolveInfo?,
        val packageName: String = resolveInfo!!.activityInfo.applicationInfo.packageName
)
