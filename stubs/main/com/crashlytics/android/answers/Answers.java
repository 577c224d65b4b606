// Stand-in for com.crashlytics.android.answers.Answers (analytics, not served by any registry this
// project reaches). Events are accepted and written to the local log only; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.d("Answers", "logCustom " + event);
    }
}
