/*
 * Tracks whether the network is usable in one shared flag, fed by OkHttp call events as an
 * EventListener and by platform connectivity notifications. On API 21 and later a NetworkCallback
 * is used, otherwise a broadcast receiver for connectivity and Wi-Fi actions; both only ping
 * Connection's check relay and leave the flag alone. The flag starts from the active network at
 * construction and changes only through setState, which also cancels any pending SocketTool probe
 * and pings the relay when the value flips. startListeners registers the chosen source and
 * stopListeners removes it.
 */
package okhttp3.connstate;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.BroadcastTools;
import com.cyvatro.android.misc.Connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ConnectionStateListener extends EventListener {
    public Context context;
    /**
     * Atomic because OkHttp events, SocketTool probes and readers touch it from different threads.
     */
    public final AtomicBoolean isConnectionOk = new AtomicBoolean(false);
    public final SocketTool socketTool;
    public final ConnectivityManager connectivityManager;
    /**
     * Only one of networkCallback and receiverTypeConnection is created, chosen by the same SDK
     * test that startListeners and stopListeners repeat.
     */
    public ConnectivityManager.NetworkCallback networkCallback = null;
    public BroadcastReceiver receiverTypeConnection = null;

    @Inject
    public ConnectionStateListener(Application context) {
        this.context = context;

        socketTool = new SocketTool(this);

        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting counts a network still connecting as OK, and no active network
        // means false.
        isConnectionOk.set(activeNetwork != null && activeNetwork.isConnectedOrConnecting());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(@NonNull Network network) {
                    // Network changes never set the flag here; they only ask the relay's listeners
                    // to check again.
                    Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
                }

                @Override
                public void onUnavailable() {
                    Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
                }

                @Override
                public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                }

                @Override
                public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                }

            };
        } else {
            receiverTypeConnection = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
                }

            };
        }
    }

    public void startListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
            // An empty NetworkRequest matches any network, so the callback fires for changes on
            // every transport.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } else {
            IntentFilter filterNetwork = new IntentFilter();
            filterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filterNetwork.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filterNetwork.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            filterNetwork.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            BroadcastTools.registerGlobalBroadcastIntent(context, receiverTypeConnection, filterNetwork);
        }
    }

    public void stopListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } else {
            BroadcastTools.unregisterGlobalBroadcastIntent(context, receiverTypeConnection);
        }
    }

    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // A completed connection or call counts as proof of connectivity and also cancels a
        // pending probe.
        setState(true);
    }

    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        setState(true);
    }

    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException ex) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ex);
        // Only failures whose text says the network is unreachable clear the flag; a timeout or
        // refused connection leaves it unchanged.
        if (ex.toString().contains("Network is unreachable")) setState(false);
    }

    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ex) {
        super.callFailed(call, ex);
        if (ex.toString().contains("Network is unreachable")) setState(false);
    }

    public void setState(boolean newState) {
        // Cancelled even when the state does not change, since a result from a real call makes the
        // scheduled probe unnecessary.
        socketTool.cancelConnectionCheckQuery();

        // The relay is pinged only on a flip: true after true just cancels the probe and returns.
        if (newState != isConnectionOk.get()) {
            isConnectionOk.set(newState);

            SpLog.logError("ConnectionStateListener detected new connection state - " + newState);

            Connection.getCheckConnectionRelay().accept(Unit.INSTANCE);
        }
    }

    public void updateConnectionCheckQuery() {
        socketTool.updateConnectionCheckQuery();
    }

    /**
     * Returns the last known value at once; the probe scheduled here updates the flag about half a
     * second later, so the answer reflects earlier evidence.
     */
    public boolean isConnected() {
        socketTool.updateConnectionCheckQuery();
        return isConnectionOk.get();
    }
}
