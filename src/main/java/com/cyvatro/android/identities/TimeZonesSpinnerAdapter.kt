/*
 * Spinner adapter that lists getTimeZoneOptions() and labels null as unknown and every other value
 * as a UTC offset in hours and minutes.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.eset.passwordmanager.R
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter
import kotlin.math.absoluteValue

class TimeZonesSpinnerAdapter(context: Context) : SpinnerDropDownAdapter<Int?>(context, getTimeZoneOptions()) {
  override fun itemToString(timeZone: Int?): CharSequence {
    return if (timeZone == null) {
      context.getString(R.string.unknown)
    } else {
      // timeZone is an offset in minutes, shown as "UTC +h:mm"
      val hours = (timeZone / 60) % 24
      // Integer division keeps the sign on hours while minutes is made positive. For example, -330
      // gives hours -5 and minutes 30, and the "%02d" pattern built below pads this to "UTC
      // -5:30".
      val minutes = (timeZone % 60).absoluteValue
      "UTC ${if (hours < 0) "" else "+"}$hours:${"%%0%dd".format(CyvaTroApp.getLocale(), 2).format(minutes)}"
    }
  }

}
