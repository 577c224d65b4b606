/*
 * Builds the time-zone choices: null first, then each distinct standard UTC offset in minutes,
 * sorted ascending.
 */
package com.cyvatro.android.identities

import java.util.TimeZone

fun getTimeZoneOptions(): List<Int?> {
  val options = mutableListOf<Int?>()
  // null stands for an unknown time zone
  options.add(null)
  // rawOffset is in milliseconds and excludes daylight saving. Dividing by 1000 and then 60 turns
  // 19800000 into 330 minutes.
  options.addAll(
      TimeZone.getAvailableIDs()
          .map { TimeZone.getTimeZone(it).rawOffset / 1000 / 60 }
          .distinct()
          .sortedBy { it }
  )
  return options
}
