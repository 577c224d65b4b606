/*
 * Computes a shift in seconds: the native calculateMkTimeShift result for today's date string
 * minus Java's local midnight today. millis2Int then adds this shift to a timestamp truncated to
 * whole seconds.
 */
package com.cyvatro.android.spc.api.helpers;

import android.text.format.DateFormat;

import java.util.Calendar;

public class MkTimeShift {

  public static long mktimeFix() {
    Calendar cal = Calendar.getInstance();
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    long midnightTime = cal.getTimeInMillis() / 1000;
    return (long) calculateMkTimeShift(DateFormat.format("yyyy-MM-dd", cal.getTime()).toString()) - midnightTime;
  }

  public static int millis2Int(long ms) {
    return (int) (mktimeFix() + (ms / 1000));
  }

  public static native int calculateMkTimeShift(String date);

}
