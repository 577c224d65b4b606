/*
 * Runs local-sync discovery on the LAN. It keeps one UDP server and one socket server per local
 * IPv4 address, sends queries that list those socket servers, and collects the devices that
 * answer. restartServers rebuilds all servers under serverLock on an IO thread whenever the
 * network, credentials or sync method change. It starts servers only when the app is unlocked,
 * local sync is selected and WiFi is up. startDiscovery clears the found-device map and reports
 * each reachable device through the BacklogListener until a timeout calls finishDiscovery;
 * responses passed to parseDiscoveryResponse and requests cached by cacheIncomingDiscoveryRequest
 * are each confirmed by a socket check before onFound records them.
 */
package com.cyvatro.localsync.discovery;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.WifiManager;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.sync.BrandSyncDetails;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Discovery {

    @Inject public WifiManager wifiMgr;
    @Inject public Connection  connection;
    @Inject public Application context;
    @Inject public Device device;
    @Inject public SpcManager spcManager;
    @Inject public SpAppManager spAppManager;
    @Inject public SettingsPref settingsPref;
    @Inject public BrandSyncDetails brandSyncDetails;

    public final DiscoveryProtocol protocol = new DiscoveryProtocol();
    /**
     * Socket servers currently bound, one per local IPv4 address; the copy-on-write list lets
     * getIp, checkSocketConnection and the protocol iterate it while a restart clears or refills
     * it.
     */
    public final List<SocketServer> ss = new CopyOnWriteArrayList<SocketServer>();
    /**
     * Serialises whole restart sequences so two restarts on IO threads never interleave stopping
     * and starting servers.
     */
    private final Object serverLock = new Object();
    /**
     * Counts startDiscovery calls; each run remembers its number so only the newest run's timeout
     * may finish discovery.
     */
    private final AtomicInteger discoveryRun = new AtomicInteger();
    /**
     * Replaced by each restart that gets past the lock, sync-method and device-info checks, even
     * when it is then left unstarted for lack of WiFi.
     */
    public UDPServer udpserver;
    /**
     * Receiver of the current discovery run; after finishDiscovery sets it to null, onFound still
     * records devices but reports none.
     */
    public BacklogListener listener = null;

    /**
     * Devices whose discovery requests arrived between runs, guarded by its own monitor and
     * drained by the next startDiscovery.
     */
    public final ArrayList<DiscoveredDevice> input = new ArrayList<DiscoveredDevice>();
    /**
     * Devices found in the current run, keyed by uid and guarded by its own monitor; it keeps the
     * first entry per uid and is cleared by startDiscovery.
     */
    public final HashMap<String, DiscoveredDevice> devicesByUid = new HashMap<String, DiscoveredDevice>();

    @Inject public Discovery() {
    }

    /**
     * Queues the rebuild on an IO thread and returns at once. Old servers are stopped first, so
     * every early return below leaves no servers running; socket servers start only after the UDP
     * server reports RUNNING.
     */
    public final void restartServers() {
        Discovery.show("restartServers...");

        AsyncUtils.startOnIo(() -> {
            synchronized (serverLock) {
                Discovery.show("Kill servers");
                if (udpserver != null) {
                    udpserver.stopServer();
                }
                shutdownServersBlocking();

                if (spAppManager.isLocked()) {
                    Discovery.show("app locked. Not running servers");
                    return;
                }
                // 2 = local sync method
                if (brandSyncDetails.getSyncMethod() != 2) {
                    Discovery.show("Local sync method not selected. Not running servers");
                    return;
                }
                // Null when no account is signed in or its username cannot be hashed, as
                // readDeviceInfo shows.
                DiscoveryInfo discoveryInfo = readDeviceInfo();
                if (discoveryInfo == null) {
                    Discovery.show("DiscoveryInfo not ready. No servers started");
                    return;
                }
                udpserver = new UDPServer(this, discoveryInfo);
                if (connection.isWiFi()) {
                    udpserver.startServer();
                } else {
                    Discovery.show("UDP Server not started because no WIFI");
                }
                // Also reached without WiFi: the new server was never started, so its state is not
                // RUNNING and no socket servers are created.
                if (udpserver.getState() != UDPServer.State.RUNNING) {
                    if (CyvaTroApp.DEBUG) {
                        SpDialogs.showToast(context, "Server not started ", true, SpDialogs.ToastStyle.WARNING);
                    }
                    return;
                }
                startServersBlocking(discoveryInfo);
            }
        });
    }

    @Deprecated
    public static Discovery getInstance() {
        return InjectorKt.getLegacyInjector().getDiscovery();
    }

    /**
     * Collects the IPv4 broadcast address of every interface that is up and not loopback, without
     * duplicates; a failure while enumerating is logged and the addresses gathered so far are
     * returned.
     */
    public static String[] broadcastAddress() {
        List<String> result = new ArrayList<String>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                if (networkInterface != null && !networkInterface.isLoopback() && networkInterface.isUp()) {
                    for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        final InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast != null && !(broadcast instanceof Inet6Address)) {
                            if (!result.contains(broadcast.getHostAddress())) {
                                result.add(broadcast.getHostAddress());
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns each distinct non-loopback IPv4 address of any non-loopback interface, without
     * checking whether the interface is up; on failure it returns what was gathered before it.
     */
    public final String[] getIpAddress() {
        List<String> result = new ArrayList<String>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                if (networkInterface != null && !networkInterface
                        .isLoopback()) {
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress != null) {
                                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                    if (!result.contains(inetAddress.getHostAddress())) {
                                        result.add(inetAddress.getHostAddress());
                                    }
                                }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
        }
        return result.toArray(new String[result.size()]);
    }

    public String getIp() {
        StringBuilder s = new StringBuilder();
        for (SocketServer socketServers : ss) {
            if (socketServers != null) {
                if (socketServers.getServerIP() != null && socketServers.getServerPort() != -1 && !socketServers.reallyStopped()) {
                    s.append(socketServers.getServerIP()).append(":").append(socketServers.getServerPort()).append(", ");
                }
            }
        }
        // With no usable server the text is this fixed loopback address with port zero.
        if (s.length() == 0) {
            return "127.0.0.1:0";
        }
        return s.toString().substring(0, s.length() - 2);
    }

    /**
     * Keeps only positive ports from the account service, e.g. {0, 5000, -1} becomes [5000]; a
     * null array gives an empty result, and a SpcException from getPorts passes to the caller.
     */
    public Integer[] ports() throws SpcException {
        List<Integer> ports = new ArrayList<Integer>();
        int[] pp = getPorts();
        if (pp != null) {
            for (int p : pp) {
                if (p > 0) {
                    ports.add(p);
                }
            }
        } else {
            show("Ports are NULL");
        }
        show("Ports: " + ports);
        return ports.toArray(new Integer[ports.size()]);
    }

    public static void show(String s) {
        SpLog.log("LOCALSYNC: " + s);
    }

    public boolean isAlreadyFound(String uid) {
        synchronized (devicesByUid) {
            return devicesByUid.containsKey(uid);
        }
    }

    public DiscoveredDevice getDeviceByUid(String uid) {
        synchronized (devicesByUid) {
            return devicesByUid.get(uid);
        }
    }

    public boolean isDeviceListEmpty() {
        synchronized (devicesByUid) {
            return devicesByUid.isEmpty();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onCredentialsUpdated() {
        Discovery.show("onCredentialsUpdated");
        restartServers();
    }

    public void onSyncMethodUpdated() {
        Discovery.show("onSyncMethodUpdated " + brandSyncDetails.getSyncMethod());
        restartServers();
    }

    public final void checkSocketConnection(final DiscoveredDevice info) {
        Discovery.show("checkSocketConnection " + info);
        for (SocketServer s : ss) {
            if (s.getServerIP() != null && s.getServerPort() != -1) {
                String remoteip = s.getServerIP().substring(0, s.getServerIP().lastIndexOf("."));
                if (info.getIp().trim().startsWith(remoteip)) {
                    (new SocketClient()).checkConnection(info, () -> onFound(info));
                }
            }
        }
    }

    /**
     * containsKey and put share one lock, so of concurrent reports for the same uid only the first
     * is stored and passed on; the listener itself is called outside the lock.
     */
    public final void onFound(DiscoveredDevice info) {
        Discovery.show("onFound " + info);
        synchronized (devicesByUid) {
            if (devicesByUid.containsKey(info.getUid())) {
                return;
            }
            devicesByUid.put(info.getUid(), info);
        }
        if (listener != null) {
            listener.onFound(info);
        }
    }

    public final List<Activity> visibleActivities = new ArrayList<>();
    public final List<Object> visibilityBlocks = new ArrayList<>();

    /**
     * Each call adds one entry and its disposable removes one equal entry, so an activity
     * subscribed twice stays visible until both are disposed.
     */
    public Disposable subscribeVisible(Activity activity) {
        visibleActivities.add(activity);
        return Disposables.fromAction(() -> {
            visibleActivities.remove(activity);
        });
    }

    /**
     * A fresh object serves as a unique token, so each disposable removes only its own block.
     */
    public Disposable blockVisibility() {
        Object dummyObject = new Object();
        visibilityBlocks.add(dummyObject);
        return Disposables.fromAction(() -> visibilityBlocks.remove(dummyObject));
    }

    /**
     * True only when responding is allowed and no block from blockVisibility is still undisposed.
     */
    public boolean isVisibleForLocalSync() {
        return isShouldRespond() && visibilityBlocks.isEmpty();
    }

    /**
     * Requires the same sync method value that restartServers checks, an unlocked app and at least
     * one activity registered through subscribeVisible.
     */
    public boolean isShouldRespond() {
        return brandSyncDetails.getSyncMethod() == 2 && spAppManager.isUnlocked() && visibleActivities.size() > 0;
    }

    /**
     * Resets the found-device map synchronously, then on an IO thread waits for servers, probes
     * cached requesters, sends the query and schedules a timeout. If run 1 is followed by run 2
     * within the timeout, run 1's timer sees discoveryRun at 2 and leaves run 2's listener alone.
     */
    public void startDiscovery(BacklogListener listener) {
        this.listener = listener;
        synchronized (devicesByUid) {
            devicesByUid.clear();
        }
        final int run = discoveryRun.incrementAndGet();

        AsyncUtils.startOnIo(() -> {
                Discovery.show("startDiscovery START");
                blockUntilServersStartedOrTimeout();
                DiscoveryInfo info = readDeviceInfo();
                // Null when no socket servers are running or building fails; then nothing is sent
                // and the run finishes at once.
                byte[] req = protocol.prepareQuery(info, ss);

                if (req != null) {
                    ArrayList<DiscoveredDevice> input;
                    // Copies and clears the cache under its lock, so requests arriving while the
                    // copies are probed wait for the next run.
                    synchronized (Discovery.this.input) {
                        input = new ArrayList<>(Discovery.this.input);
                        Discovery.this.input.clear();
                    }

                    if (!input.isEmpty()) {
                        for (DiscoveredDevice i : input) {
                            checkSocketConnection(i);
                        }
                    }
                    (new UDPClient()).UdpSend(protocol.prepareQuery(info, ss));

                    (new Timer()).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Discovery.show("startDiscovery TIMEOUT");
                            if (discoveryRun.get() == run) {
                                finishDiscovery();
                            }
                        }
                    }, SP_DISCOVERY_TIMEOUT);

                } else {
                    if (discoveryRun.get() == run) {
                        finishDiscovery();
                    }
                }
        });
    }

    /**
     * Clearing the listener after onFinish keeps later finishes and onFound reports from reaching
     * it.
     */
    public final void finishDiscovery() {
        if (listener != null) {
            listener.onFinish();
        }
        listener = null;
    }

    /**
     * Milliseconds a discovery run waits for replies before finishDiscovery.
     */
    private static final int SP_DISCOVERY_TIMEOUT = 5000;

    /**
     * Returns true whenever the protocol accepts the message, even if it lists no new devices;
     * false means the header, sticky id or addressee did not match, or parsing failed. Devices
     * already in the map are not probed again.
     */
    public boolean parseDiscoveryResponse(DiscoveryInfo info, byte[] data) {
        List<DiscoveredDevice> list = protocol.parseDiscoveryResponse(info, data);
        if (list != null) {
            for (DiscoveredDevice i : list) {
                if (isAlreadyFound(i.getUid())) {
                    Discovery.show("Device already fond. Skipping");
                } else {
                    checkSocketConnection(i);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Stored requesters are only checked at the start of the next startDiscovery run.
     */
    public void cacheIncomingDiscoveryRequest(DiscoveredDevice from) {
        synchronized (input) {
            input.add(from);
        }
    }

    public final int[] getPorts() throws SpcException {
        return spcManager.localSyncGetDiscoveryPorts();
    }

    /**
     * Builds this device's identity; the sticky id is the MD5 hex of the account username, so only
     * devices of the same account match in DiscoveryProtocol.
     */
    public final DiscoveryInfo readDeviceInfo() {
        StickyAccountInfo account = spAppManager.getStickyAccountInfo();
        if (account == null) {
            return null;
        }
        String uid = device.getDeviceId();
        String name = device.getDeviceName();
        String stickyId = md5(account.getUsername());
        return stickyId == null ? null : new DiscoveryInfo(uid, name, stickyId);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null on any exception,
     * including a null input.
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes("UTF-8"));
            byte[] byteData = md.digest();
            StringBuilder s2 = new StringBuilder();
            for (byte b : byteData) {
                String h = Integer.toHexString(0xFF & b);
                // Pads single-digit bytes, e.g. 0x0A gives "a" and becomes "0a", keeping two
                // characters per byte.
                while (h.length() < 2) {
                    h = "0" + h;
                }
                s2.append(h);
            }
            return s2.toString().trim();
        } catch (Exception e) {
            SpLog.logException(e);
            return null;
        }
    }

    /**
     * Each call adds another network listener and sync-method subscription; every network change
     * or sync-method emission then restarts the servers.
     */
    public void startWatch() {
        connection.addNetworkListener(netListener);

        settingsPref.syncMethodObservable().subscribe(integer -> {
            onSyncMethodUpdated();
        });
    }

    /**
     * Restarts the servers on any network change, whether soft or not.
     */
    public final Connection.NetworkListener netListener = new Connection.NetworkListener() {
        public void networkChanged(boolean soft) {
            SpLog.log("ConnectionSwitched");
            restartServers();
        }
    };

    /**
     * Creates one socket server per address from getIpAddress and adds each to ss after init. It
     * then waits up to START_TIMEOUT for all of them to start; the SSID is read only for the log
     * and debug toast. Runs inside restartServers' lock after the old servers were shut down.
     */
    public final void startServersBlocking(DiscoveryInfo info) {
        String[] ips = getIpAddress();
        String ssid = wifiMgr.getConnectionInfo().getSSID();
        for (String ip : ips) {
            SocketServer s = new SocketServer(this, info);
            s.init(ip);
            ss.add(s);
        }
        if (blockUntilServersStartedOrTimeout()) {
            show("Start servers for: " + ssid + "; " + getIp() + "\nIP's: " + Arrays.asList(ips));
            if (CyvaTroApp.DEBUG) {
                SpDialogs.showToast(context, "Start servers for: " + ssid + "; " + getIp() + "\nIP's: " + Arrays.asList(ips), true, SpDialogs.ToastStyle.INFO);
            }
        } else {
            show("Failed to start: TIMEOUT");
            if (CyvaTroApp.DEBUG) {
                SpDialogs.showToast(context, "Failed to start: TIMEOUT", true, SpDialogs.ToastStyle.WARNING);
            }
        }
    }

    private static final int START_TIMEOUT = 5000; // ms

    /**
     * Polls ss every 50 ms for up to START_TIMEOUT ms and returns true once every server reports
     * started. An empty list passes after one 50 ms sleep; an interrupt is logged and polling goes
     * on.
     */
    public final boolean blockUntilServersStartedOrTimeout() {
        long tStart = System.currentTimeMillis();
        boolean notReady = true;
        while (notReady && System.currentTimeMillis() <= tStart + START_TIMEOUT) {
            notReady = false;
            for (SocketServer s : ss) {
                if (!s.isStarted()) {
                    notReady = true;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                SpLog.logException(e);
            }
        }
        return !notReady;
    }

    /**
     * The list is copied and cleared before any server is stopped, so readers of ss stop seeing
     * the servers at once; any throwable is logged rather than passed on.
     */
    public final void shutdownServersBlocking() {
        try {
            List<SocketServer> temp = new ArrayList<SocketServer>(ss);
            ss.clear();
            for (int i = 0; i < temp.size(); i++) {
                temp.get(i).shutdownServer();
            }
        } catch (Throwable t) {
            SpLog.logException(t);
        }
    }

    /**
     * onFound receives each newly found uid of a run; onFinish is called by finishDiscovery.
     */
    public interface BacklogListener {
        void onFound(DiscoveredDevice info);
        void onFinish();
    }

    /**
     * Reverses the byte order of the int, e.g. 0x11223344 becomes 0x44332211.
     */
    public static int big2little(int paramInt) {
        return (paramInt & 0xFF) << 24
                | (paramInt >> 24 & 0xFF
                | (paramInt >> 16 & 0xFF) << 8
                | (paramInt >> 8 & 0xFF) << 16);
    }

    /**
     * Performs the same byte reversal as big2little, so 0x11223344 also becomes 0x44332211, and
     * applying either one twice gives back the input.
     */
    public static int little2big(int paramInt) {
        return paramInt >> 24 & 0xFF
                | ((paramInt & 0xFF) << 24
                | (paramInt >> 8 & 0xFF) << 16
                | (paramInt >> 16 & 0xFF) << 8);
    }
}
