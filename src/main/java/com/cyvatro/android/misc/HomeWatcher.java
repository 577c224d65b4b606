/*
 * Listens for system broadcasts and turns them into callbacks on one OnHomePressedListener: system
 * dialogs closed because of the home key or the recent-apps key, and screen on or off. startWatch
 * registers the receiver through BroadcastTools with the filter built in the constructor, and
 * stopWatch unregisters it, so the two calls should be paired.
 */
package com.cyvatro.android.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvatro.android.logging.SpLog;

public class HomeWatcher {
    public interface OnHomePressedListener {
        public void onHomePressed();
        public void onPowerPressed();
        public void onRecentAppPressed();
    }

    /**
     * Non-static so it can reach mListener of the enclosing watcher; the private constructor keeps
     * creation inside HomeWatcher.
     */
    public class InnerReceiver extends BroadcastReceiver {
        private InnerReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    // The "reason" extra says why system dialogs were closed, and the branch below
                    // acts only on the values it compares.
                    String reason = intent.getStringExtra("reason");

                    // The "globalactions" reason is skipped entirely, log line included; any other
                    // reason is logged, but only "homekey" and "recentapps" reach the listener.
                    if (!"globalactions".equals(reason)) {
                        SpLog.log("InnerReceiver: action:" + action + ",reason:" + reason);

                        if (mListener != null) {
                            if ("homekey".equals(reason))
                                mListener.onHomePressed();
                            else if ("recentapps".equals(reason))
                                mListener.onRecentAppPressed();

                        }
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen on and screen off are both reported as onPowerPressed, with nothing
                    // to tell them apart.
                    mListener.onPowerPressed();
                }
            } catch (Throwable e) {
                // Exceptions from the listener callbacks are logged here instead of escaping
                // onReceive.
                SpLog.logException(e);
            }
        }
    }

    public Context mContext;
    public IntentFilter mFilter;
    public OnHomePressedListener mListener;
    public InnerReceiver mReceiver;

    public HomeWatcher(Context context, OnHomePressedListener listener) {
        mContext = context;
        mFilter = new IntentFilter();

        mFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);

        mListener = listener;
        mReceiver = new InnerReceiver();
    }

    public void startWatch() {
        // The constructor always sets mReceiver, so this check only matters if the public field
        // has been cleared.
        if (mReceiver != null)
            BroadcastTools.registerGlobalBroadcastIntent(mContext, mReceiver, mFilter);
    }

    public void stopWatch() {
        if (mReceiver != null)
            BroadcastTools.unregisterGlobalBroadcastIntent(mContext, mReceiver);
    }

}
