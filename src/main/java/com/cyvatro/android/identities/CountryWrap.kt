/*
 * Pairs a country key with its display name; as a data class, equality compares both fields.
 */
package com.cyvatro.android.identities

data class CountryWrap(val key: String, val name: String)
