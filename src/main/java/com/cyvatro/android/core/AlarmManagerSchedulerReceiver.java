package com.cyvatro.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvatro.android.logging.SpLog;

/**
 * Receives the alarm AlarmManagerScheduler sets and runs the work it scheduled last (the
 * auto-lock), on the main thread.
 */
public class AlarmManagerSchedulerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.log("AlarmManagerSchedulerReceiver onReceive");
        AlarmManagerSchedulerRunnableHolder.INSTANCE.getRun().run();
    }
}
