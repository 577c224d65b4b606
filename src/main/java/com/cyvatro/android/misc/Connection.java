/*
 * Tracks whether the device has a usable network and tells registered listeners when that changes.
 * Checks are driven by a static relay: initConnectionReceivers registers a screen on/off receiver,
 * starts the injected connection-state listener and subscribes checkConnection to the relay, and
 * close undoes all three. checkConnection compares the active NetworkInfo and the listener's
 * connected flag with the last recorded values. Only while the screen is on does it record the new
 * values and schedule a debounced notification on the main thread. Field injection must be done
 * before initConnectionReceivers or isConnection is called.
 */
package com.cyvatro.android.misc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.logging.SpLog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;

import okhttp3.connstate.ConnectionStateListener;

@Singleton
public class Connection {

    @Inject public Application context;
    @Inject public ConnectionStateListener connectionStateListener;

    public final ConnectivityManager connectivityManager;

    public interface NetworkListener {
        void networkChanged(boolean connectionExist);
    }

    @Inject
    public Connection(Application context) {
        // The constructor argument is used only to look up the connectivity service; the context
        // field itself is set afterwards by member injection.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Filled only by addNetworkListener; the notify task walks it by index and skips null entries.
     */
    public final List<NetworkListener> netlistLis = new ArrayList<NetworkListener>();

    /**
     * Runs on the main thread after the delay and reads lastKnownConnection when it runs, not when
     * it was scheduled, so several quick changes deliver only the latest state.
     */
    public final Runnable notifyNetworkChangedTask = new Runnable() {
        public void run() {
            for (int i = 0; i < netlistLis.size(); i++) {
                NetworkListener networkListener = (NetworkListener) netlistLis.get(i);
                if (networkListener != null)
                    networkListener.networkChanged(lastKnownConnection);
            }
        }
    };

    public Disposable disposable;
    /**
     * Static, so any caller can trigger a check with
     * getCheckConnectionRelay().accept(Unit.INSTANCE) without holding this instance; a
     * PublishRelay does not replay, so events sent before initConnectionReceivers subscribes are
     * lost.
     */
    public static final PublishRelay<Unit> connectionRelay = PublishRelay.create();

    public final ScreenLockReceiver screenLockReceiver = new ScreenLockReceiver();

    public final void checkConnection(){
        try {
            NetworkInfo netInfo = getNetworkInfo();
            boolean connectionExist = isConnection();

            boolean netChanged=false;
            // On the first check lastActiveNetworkInfo is null, so any non-null network counts as
            // changed; a null active network never counts as a change here, and losing the network
            // is caught by the connected-flag comparison instead.
            if (netInfo != null && !sameNetwork(netInfo, lastActiveNetworkInfo))
                netChanged=true;

            // With the screen off nothing is recorded, so the stored state stays old and the next
            // check with the screen on still sees the difference and notifies.
            if (screenLockReceiver.isScreenOn() && (netChanged || connectionExist!=lastKnownConnection)) {
                lastActiveNetworkInfo = netInfo;
                lastKnownConnection=connectionExist;
                notifyNetworkChange();
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    public void initConnectionReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastTools.registerGlobalBroadcastIntent(context, screenLockReceiver, filter);
        connectionStateListener.startListeners();

        // No scheduler is given, so checkConnection runs on whichever thread emitted the relay
        // event.
        disposable = getCheckConnectionRelay()
                .subscribe(aVoid -> checkConnection());
    }

    public void close() {
        BroadcastTools.unregisterGlobalBroadcastIntent(context, screenLockReceiver);
        connectionStateListener.stopListeners();
        // The null check lets close run twice, or before initConnectionReceivers, without touching
        // a missing subscription.
        if(disposable != null){
            disposable.dispose();
            disposable = null;
        }
    }

    public static PublishRelay<Unit> getCheckConnectionRelay() {
        return connectionRelay;
    }

    public boolean isConnection() {
        return connectionStateListener.isConnected();
    }

    public boolean isWiFi() {
        NetworkInfo activeNetInfo = getNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public NetworkInfo lastActiveNetworkInfo=null;
    public boolean lastKnownConnection=false;

    public NetworkInfo getNetworkInfo() {
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    /**
     * Two networks match only when both are non-null and type, subtype and extra info all agree;
     * the same Wi-Fi type with different extra info counts as a new network.
     */
    private static boolean sameNetwork(NetworkInfo a, NetworkInfo b) {
        return a != null && b != null && a.getType() == b.getType() && a.getSubtype() == b.getSubtype()
                && TextUtils.equals(a.getExtraInfo(), b.getExtraInfo());
    }

    public void addNetworkListener(NetworkListener networkListener) {
        netlistLis.add(networkListener);
    }

    public final void notifyNetworkChange() {
        // Removing the pending task first debounces: three checks within one second produce a
        // single callback one second after the last of them.
        MiscMethods.MAIN_THREAD.removeCallbacks(notifyNetworkChangedTask);
        MiscMethods.MAIN_THREAD.postDelayed(notifyNetworkChangedTask, TimeUnit.SECONDS.toMillis(1));
    }

}
