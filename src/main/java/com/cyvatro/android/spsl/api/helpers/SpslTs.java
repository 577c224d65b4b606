/*
 * Holds a timestamp string; a null or empty value is replaced with the Unix epoch written as a
 * 17-digit year-to-millisecond string, and each value set is logged.
 */
package com.cyvatro.android.spsl.api.helpers;

import android.text.TextUtils;

import com.cyvatro.android.logging.SpLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpslTs {
    public String ts;

    public SpslTs(String initialTs) {
        setTs(initialTs);
    }

    public void setTs(String ts) {
        if (TextUtils.isEmpty(ts)) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
            // The pattern uses the default time zone, so the fallback text varies with the
            // device's zone.
            final String currentDateTimeString = sdf.format(new Date(0L));

            ts = currentDateTimeString;
        }

        SpLog.log("SpslTs: " + ts);

        this.ts = ts;
    }

    @Override
    public String toString() {
        return ts;
    }
}
