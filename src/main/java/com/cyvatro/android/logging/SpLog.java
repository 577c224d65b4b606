/*
 * Sends app log lines to logcat under the tag LOG only when CyvaTroApp.DEBUG is set. Any non-null
 * exception is also passed to TrackersWrapper.reportException, whatever the debug flag.
 */
package com.cyvatro.android.logging;

import android.util.Log;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.tracker.TrackersWrapper;

public class SpLog {
    public static void log(Object message){
        if (CyvaTroApp.DEBUG) {
            Log.d("LOG", String.valueOf(message));
        }
    }

    public static void logError(Object message){
        if (CyvaTroApp.DEBUG) {
            Log.e("LOG", String.valueOf(message));
        }
    }

    public static void logException(Throwable e) {
        if (e != null) {
            // A null throwable is dropped here, so nothing is reported or logged for it.
            logException(e.toString(), e);
        }
    }

    public static void logException(String message, Throwable e) {
        if (e != null) {
            TrackersWrapper.reportException(e);
        }
        if (CyvaTroApp.DEBUG) {
            Log.e("LOG", message, e);
        }
    }
}
