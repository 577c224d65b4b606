/*
 * Stands in for the native half of com.cyvatro.android.spc.api.helpers.MkTimeShift (the static
 * native calculateMkTimeShift of the cloud library, spc-wrapper), which this build cannot have.
 * Like C mktime, it gives local midnight of a "yyyy-MM-dd" date in epoch seconds, in the default
 * time zone; -1 when the date cannot be read.
 */
package com.cyvatro.stubs.shadows;

import com.cyvatro.android.spc.api.helpers.MkTimeShift;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

@Implements(value = MkTimeShift.class, isInAndroidSdk = false)
public class ShadowMkTimeShift {

    @Implementation
    protected static int calculateMkTimeShift(String date) {
        if (date == null) {
            return -1;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        format.setLenient(false);
        try {
            return (int) (format.parse(date).getTime() / 1000L);
        } catch (ParseException e) {
            return -1;
        }
    }
}
