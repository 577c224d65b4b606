/*
 * Pairs an icon URL with an optional size. Equality and hash use both fields, with a null size
 * hashing as 0, so equal links match as set or map keys.
 */
package com.cyvatro.android.misc.favicons

class IconLink(val iconUrl: String, val size: Int?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other is IconLink) {
            iconUrl == other.iconUrl && size == other.size
        } else false
    }

    override fun hashCode(): Int {
        var result = iconUrl.hashCode()
        result = 31 * result + (size?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IconLink(iconUrl=$iconUrl, size=$size)"
    }
}
