/*
 * Broadcasts a length-prefixed payload as UDP datagrams across the local network. UdpSend returns
 * at once. The background task builds the same 4-byte length frame that SocketClient uses. For
 * about 5 seconds it then sends that frame once a second to every target address on every port
 * from Discovery.getInstance().ports().
 */
package com.cyvatro.localsync.discovery;

import android.os.AsyncTask;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkUrlFactory;

public class UDPClient {

    public void UdpSend(final byte[] data) {
        Discovery.show("UdpSend()");
        MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                Discovery.show("UdpSend() task started");
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeInt(Discovery.big2little(data.length));
                    dos.write(data);
                    byte[] packetData = baos.toByteArray();
                    long startTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - startTime <= 5000) {
                        // The target list is rebuilt each round, so Discovery.broadcastAddress is
                        // re-read every second. With two broadcast addresses and three ports, one
                        // round sends (2 + 2) × 3 = 12 datagrams.
                        final ArrayList<String> ips = new ArrayList<>();
                        ips.add("0.0.0.0");
                        ips.add("255.255.255.255");
                        Collections.addAll(ips, Discovery.broadcastAddress());
                        Discovery discovery = Discovery.getInstance();

                        for (String ip : ips) {
                            Integer ports[] = discovery.ports();
                            for (int port : ports) {
                                try {
                                    DatagramPacket dp = new DatagramPacket(packetData, packetData.length, OkUrlFactory.getByName(ip), port);
                                    // Each datagram gets its own socket, closed in finally. A
                                    // failure for one address or port is logged and the remaining
                                    // targets are still tried.
                                    DatagramSocket ds = new DatagramSocket();
                                    try {
                                        ds.setBroadcast(true);
                                        ds.send(dp);
                                    } finally {
                                        ds.close();
                                    }
                                    Discovery.show("Send UDP to: " + ip + ":" + port);
                                } catch (Exception e) {
                                    SpLog.logException(e);
                                    Discovery.show("Cann't Send UDP to: " + ip + ":" + port);
                                }
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            SpLog.logException(e);
                        }
                    }
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
                return null;
            }
        }, new Void[0]);
    }
}
