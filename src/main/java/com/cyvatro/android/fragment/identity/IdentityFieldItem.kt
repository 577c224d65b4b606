/*
 * Pairs a field label with its view and a visibility flag.
 */
package com.cyvatro.android.fragment.identity

import android.view.View

data class IdentityFieldItem(
        val label: CharSequence,
        val layout: View,
        val visible: Boolean
)
