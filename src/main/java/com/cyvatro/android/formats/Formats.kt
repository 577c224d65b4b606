/*
 * Shared date formatters reused across the app.
 */
package com.cyvatro.android.formats

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

object Formats {
    /**
     * A two-digit month and a four-digit year, separated by a slash.
     */
    val creditCardValidityDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/yyyy")
    /**
     * A short, locale-dependent date style, so the output varies with the device locale.
     */
    val localDateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
}
