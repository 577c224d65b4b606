/*
 * Handles a sign of user activity: it refreshes the autolock timer, dismisses snackbars, runs
 * AppOptimizationsCheck.accept and updates the connection check query.
 */
package com.cyvatro.android.core;

import com.cyvatro.android.autofill.apis.a11y.AppOptimizationsCheck;
import com.cyvatro.android.misc.SpDialogs;

import okhttp3.connstate.ConnectionStateListener;

public class SpUserPresence {

    public SpAutolock spAutolock;
    public ConnectionStateListener connectionStateListener;

    public SpUserPresence(SpAutolock spAutolock, ConnectionStateListener connectionStateListener) {
        this.spAutolock = spAutolock;
        this.connectionStateListener = connectionStateListener;
    }

    public void notifyAboutUserPresence() {
        // Runs first, so the lock timer is rescheduled or cancelled before the UI and network
        // updates.
        spAutolock.keepAliveUnlocked();
        SpDialogs.dismissSnackbars();
        AppOptimizationsCheck.accept();
        connectionStateListener.updateConnectionCheckQuery();
    }
}
