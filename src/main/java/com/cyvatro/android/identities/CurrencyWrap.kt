/*
 * Pairs a nullable key with a name; data-class equality compares both fields.
 */
package com.cyvatro.android.identities

data class CurrencyWrap(
    val key: String?,
    val name: String
)
