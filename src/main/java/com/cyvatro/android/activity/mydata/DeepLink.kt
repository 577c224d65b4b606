/*
 * Carries the stickyId query value taken from a sharing-invitation deep link.
 */
package com.cyvatro.android.activity.mydata

data class DeepLink(val stickyIdHash: String?)
