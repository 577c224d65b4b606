package com.cyvatro.android.core

/**
 * Holds the [Runnable] last scheduled by [AlarmManagerScheduler].
 */
object AlarmManagerSchedulerRunnableHolder {
    /**
     * Starts as a no-op, so a broadcast that fires before any schedule does nothing.
     */
    var run: Runnable = Runnable {}
}
