/*
 * Provides a checkAndNotify hook that takes a Context and does nothing.
 */
package com.cyvatro.android.misc;

import android.content.Context;

public class DebugDontKeepActivities {
    public static void checkAndNotify(Context ctx) {}
}
