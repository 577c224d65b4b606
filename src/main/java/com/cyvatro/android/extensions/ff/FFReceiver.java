package com.cyvatro.android.extensions.ff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvatro.android.logging.SpLog;

/**
 * Woken by the alarm FFServerService sets when it is destroyed while it should keep running.
 * FFServiceManager checks the settings again and starts the service if it is still wanted.
 */
public class FFReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.log("FFReceiver.onReceive " + System.currentTimeMillis());
        FFServiceManager.updateService(context);
    }
}
