/*
 * Sends data to a discovered device over TCP, or tests whether the device is reachable. Both
 * methods read the device's ip and port and run on an IO thread through AsyncUtils.startOnIo. They
 * retry once per second for about 5 seconds until an attempt succeeds. Callers return immediately
 * and learn of failures only through the log.
 */
package com.cyvatro.localsync.discovery;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;

import io.reactivex.functions.Action;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketClient {
    /* Sends the length-prefixed data to the device, retrying for up to 5 seconds */
    public void send(final DiscoveredDevice discoveredDevice, final byte[] data) {
        AsyncUtils.startOnIo(() -> {
            String ip = discoveredDevice.getIp();
            int port = discoveredDevice.getPort();
            long startTime = System.currentTimeMillis();
            // Elapsed time is checked only before each attempt, so an attempt that starts just
            // under 5 seconds still runs to its end. With the 1 second pause after each fast
            // failure, that gives roughly six tries.
            while (System.currentTimeMillis() - startTime <= 5000) {
                Socket client = null;
                try {
                    Discovery.show("Try send data via socket to: " + ip + "=" + port);
                    client = new Socket(ip, port, true);
                    client.setSoTimeout(1000);
                    OutputStream outToServer = client.getOutputStream();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    // The frame is a 4-byte length, passed through Discovery.big2little before
                    // writeInt, followed by the payload. For 10 bytes of data the socket receives
                    // 14 bytes. SocketServer.readQueryToFile reads this same framing.
                    dos.writeInt(Discovery.big2little(data.length));
                    dos.write(data);
                    dos.close();
                    outToServer.write(baos.toByteArray());
                    outToServer.close();
                    client.close();
                    Discovery.show("Send data via socket to: " + ip + "=" + port);
                    // Success ends the retry loop, so the frame is delivered on only one
                    // successful connection.
                    break;
                } catch (Throwable e) {
                    SpLog.logException(e);
                    if (client != null) {
                        try {
                            client.close();
                        } catch (Exception e2) {
                            SpLog.logException(e2);
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e1) {
                        SpLog.logException(e1);
                    }
                }
            }
        });
    }

    /* Opens and closes a connection to check that the device is reachable */
    public void checkConnection(final DiscoveredDevice discoveredDevice, final Action onConnectionValid) {
        AsyncUtils.startOnIo(() -> {
            String ip = discoveredDevice.getIp();
            int port = discoveredDevice.getPort();
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime <= 5000) {
                try {
                    Discovery.show("Try check connection to: " + ip + "=" + port);
                    Socket client = new Socket(ip, port, true);
                    client.setSoTimeout(1000);
                    client.close();
                    Discovery.show("Connection to valid: " + ip + "=" + port);
                    // The callback runs on the IO thread. If it throws, the catch treats that as a
                    // failed attempt, so both the check and the callback can run again within the
                    // 5 seconds.
                    onConnectionValid.run();
                    break;
                } catch (Throwable e) {
                    SpLog.logException(e);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }
}
