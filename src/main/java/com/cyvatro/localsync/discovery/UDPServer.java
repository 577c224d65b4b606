package com.cyvatro.localsync.discovery;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.spc.api.ifc.SpcException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;

/**
 * Listens for discovery queries broadcast by UDPClient on the first free discovery port. A packet
 * is a 4-byte length (written through Discovery.big2little) followed by the query. Every device
 * endpoint in a matching query is cached once for the next discovery run; while this device should respond,
 * each one also gets a discovery response sent to its socket server. Queries from this device's
 * own uid are dropped by DiscoveryProtocol.parseQuery.
 */
public class UDPServer {

    public enum State {
        STOPPED,
        RUNNING
    }

    public final Discovery discovery;
    public final DiscoveryInfo discoveryInfo;

    public volatile State state = State.STOPPED;
    public DatagramSocket socket = null;
    public int port = -1;

    public UDPServer(Discovery discovery, DiscoveryInfo discoveryInfo) {
        this.discovery = discovery;
        this.discoveryInfo = discoveryInfo;
    }

    public State getState() {
        return state;
    }

    /**
     * Binds synchronously, so the state is RUNNING on return when a port was free. Receiving runs
     * on the io scheduler until stopServer.
     */
    public synchronized void startServer() {
        if (state == State.RUNNING) {
            return;
        }
        Integer[] ports;
        try {
            ports = discovery.ports();
        } catch (SpcException e) {
            SpLog.logException(e);
            return;
        }
        for (int p : ports) {
            DatagramSocket ds = null;
            try {
                ds = new DatagramSocket(null);
                ds.setReuseAddress(true);
                ds.setBroadcast(true);
                ds.bind(new InetSocketAddress(p));
                socket = ds;
                port = p;
                state = State.RUNNING;
                Discovery.show("UDP server started on port " + p);
                break;
            } catch (Exception e) {
                SpLog.logException(e);
                if (ds != null) {
                    ds.close();
                }
            }
        }
        if (state != State.RUNNING) {
            Discovery.show("UDP server not started, no free port");
            return;
        }
        final DatagramSocket ds = socket;
        AsyncUtils.startOnIo(() -> receive(ds));
    }

    public synchronized void stopServer() {
        state = State.STOPPED;
        if (socket != null) {
            socket.close();
            Discovery.show("UDP server stopped on port " + port);
        }
        socket = null;
        port = -1;
    }

    public final void receive(DatagramSocket ds) {
        byte[] buffer = new byte[64 * 1024];
        while (state == State.RUNNING && !ds.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ds.receive(packet);
                processPacket(packet);
            } catch (SocketException e) {
                // closed by stopServer
                break;
            } catch (Throwable t) {
                SpLog.logException(t);
            }
        }
    }

    public final void processPacket(DatagramPacket packet) throws Exception {
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
        int length = Discovery.little2big(in.readInt());
        if (length <= 0 || length > packet.getLength() - 4) {
            Discovery.show("UDP packet with wrong length " + length + " from " + packet.getAddress());
            return;
        }
        byte[] data = new byte[length];
        in.readFully(data);

        List<DiscoveredDevice> devices = discovery.protocol.parseQuery(discoveryInfo, data);
        if (devices == null) {
            return;
        }
        for (DiscoveredDevice device : devices) {
            // The client repeats its query for a few seconds; each endpoint is cached once.
            synchronized (discovery.input) {
                if (!discovery.input.contains(device)) {
                    discovery.cacheIncomingDiscoveryRequest(device);
                }
            }
            if (discovery.isShouldRespond()) {
                byte[] response = discovery.protocol.prepareResponse(discoveryInfo, device.getUid(), discovery.ss);
                if (response != null) {
                    new SocketClient().send(device, response);
                }
            }
        }
    }
}
