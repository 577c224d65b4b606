/*
 * Builds and parses the newline-separated, UTF-8 text messages of local-sync discovery. A query
 * carries a header, the sticky id, the sender's uid, name and platform, and one ip=port line per
 * socket server; a response also names the device it answers. Parsers accept a message only when
 * the header and sticky id match this device's DiscoveryInfo, and for responses the addressee too.
 * They turn each ip=port line into a DiscoveredDevice. Platform names map to icon numbers through
 * iconset.
 */
package com.cyvatro.localsync.discovery;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoveryProtocol {

    /**
     * Maps lowercased platform names to icon numbers; keys are lowercased with the app locale, so
     * lookups must lowercase the same way.
     */
    public final HashMap<String, Integer> iconset = new HashMap<String, Integer>();

    public DiscoveryProtocol() {
        iconset.clear();
        iconset.put("Unknown".toLowerCase(CyvaTroApp.getLocale()), 0);
        iconset.put("Windows".toLowerCase(CyvaTroApp.getLocale()), 1);
        iconset.put("OSX".toLowerCase(CyvaTroApp.getLocale()), 2);
        iconset.put("Android".toLowerCase(CyvaTroApp.getLocale()), 3);
        iconset.put("iOS".toLowerCase(CyvaTroApp.getLocale()), 4);
        iconset.put("Linux".toLowerCase(CyvaTroApp.getLocale()), 5);
    }

    /*
    format is
    "SPDISCOVERYRESP\n"
    +sticky-id
    +"\n"
    +source-device-id
    +"\n"
    +my-device-id
    +"\n"
    +my-device-name
    +"\n"
    +my-device-platform
    +"\n"
    +ip0=port0
    +"\n"
    +ip1=port1
    +"\n"
    +ip2=port2
    */
    public byte[] prepareResponse(DiscoveryInfo info, String destDeviceId, List<SocketServer> ss) {
        if (ss.isEmpty()) {
            return null;
        }
        byte[] response;
        try {
            String deviceId = info.getUid();
            StringBuilder sb = new StringBuilder();
            sb.append("SPDISCOVERYRESP" + "\n");
            sb.append(info.getStickyId() + "\n");
            sb.append(destDeviceId + "\n");
            sb.append(deviceId + "\n");
            sb.append(info.getName() + "\n");
            sb.append("Android" + "\n");
            for (SocketServer s : ss) {
                sb.append(s.getServerIP() + "=" + s.getServerPort() + "\n");
            }
            sb.append("");
            SpLog.log(sb.toString().trim());
            response = sb.toString().trim().getBytes("UTF-8");
        } catch (Throwable t) {
            SpLog.logException(t);
            response = null;
        }
        return response;
    }

    /*
    format is
    "SPDISCOVERYREQ\n"
    +sticky-id
    +"\n"
    +my-device-id
    +"\n"
    +my-device-name
    +"\n"
    +my-device-platform
    +"\n"
    +ip0=port0
    +"\n"
    +ip1=port1
    +"\n"
    +ip2=port2
    */
    public byte[] prepareQuery(DiscoveryInfo info, List<SocketServer> ss) {
        // Returns null when ss is empty, which startDiscovery treats as a reason to finish at
        // once; otherwise the layout matches prepareResponse without the addressee line.
        if (ss.isEmpty()) {
            Discovery.show("prepareQuery(): No discovery servers running");
            return null;
        }
        byte[] response;
        try {
            String deviceId = info.getUid();
            StringBuilder sb = new StringBuilder();
            sb.append("SPDISCOVERYREQ" + "\n");
            sb.append(info.getStickyId() + "\n");
            sb.append(deviceId + "\n");
            sb.append(info.getName() + "\n");
            sb.append("Android" + "\n");
            for (SocketServer s : ss) {
                sb.append(s.getServerIP() + "=" + s.getServerPort() + "\n");
            }
            sb.append("");
            Discovery.show(sb.toString().trim());
            response = sb.toString().trim().getBytes("UTF-8");
        } catch (Throwable t) {
            SpLog.logException(t);
            response = null;
        }
        return response;
    }

    /**
     * Parses a request from another device. Returns null for a wrong header or sticky id, or when
     * fewer than five lines make an index fail; otherwise a list, which is empty when the sender
     * is this device or no ip=port lines follow.
     */
    public List<DiscoveredDevice> parseQuery(DiscoveryInfo info, byte[] arg) {
        List<DiscoveredDevice> x;
        try {
            String s = new String(arg, "UTF-8");
            Discovery.show(s);

            String[] arr = CustomStringSplitter.splitString(s, "\n");
            // Trimming each line lets messages with carriage returns or padded fields still match.
            for (int i = 0; i < arr.length; i++) {
                arr[i] = arr[i].trim();
            }

            if (!arr[0].equals("SPDISCOVERYREQ")) {
                return null;
            }
            if (!arr[1].equals(info.getStickyId())) {
                return null;
            }

            String deviceId = arr[2];
            String deviceName = arr[3];
            String platform = arr[4];
            x = new ArrayList<DiscoveredDevice>();
            // Lines from index 5 onward are ip=port pairs; a bad pair, such as a non-numeric port,
            // is logged and skipped without dropping the others.
            for (int i = 5; i < arr.length; i++) {
                try {
                    String s2 = arr[i];
                    if (s2.contains("=")) {
                        SpLog.log("Query from: " + deviceName + " " + s2);
                        String[] firstpart = CustomStringSplitter.splitString(s2, "=");
                        // A sender uid equal to this device's uid adds nothing.
                        if (!deviceId.equals(info.getUid())) {
                            SpLog.log("Detect remote connection " + deviceName + ", " + deviceId);
                            int icon = getIconInt(platform.toLowerCase(CyvaTroApp.getLocale()));
                            String ip = firstpart[0].trim();
                            int port = Integer.parseInt(firstpart[1].trim());
                            DiscoveredDevice r = new DiscoveredDevice(deviceName, deviceId, icon, ip, port);
                            x.add(r);
                        } else {
                            SpLog.log("Detect loopback connection");
                        }
                    }
                } catch (Exception e) {
                    SpLog.logException(e);
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
            x = null;
        }
        return x;
    }

    public List<DiscoveredDevice> parseDiscoveryResponse(DiscoveryInfo info, byte[] arg) {
        List<DiscoveredDevice> x;
        try {
            String s = new String(arg, "UTF-8");
            SpLog.log(s);

            String[] arr = CustomStringSplitter.splitString(s, "\n");
            for (int i = 0; i < arr.length; i++) {
                arr[i] = arr[i].trim();
            }
            if (!arr[0].equals("SPDISCOVERYRESP")) {
                return null;
            }
            if (!arr[1].equals(info.getStickyId())) {
                return null;
            }
            if (!arr[2].equals(info.getUid())) {
                return null;
            }

            String deviceId = arr[3];
            String deviceName = arr[4];
            String platform = arr[5];
            x = new ArrayList<DiscoveredDevice>();
            for (int i = 6; i < arr.length; i++) {
                try {
                    String s2 = arr[i];
                    if (s2.contains("=")) {
                        SpLog.log("Response from: " + deviceName + " " + s2);
                        String[] firstpart = CustomStringSplitter.splitString(s2, "=");
                        if (!deviceId.equals(info.getUid())) {
                            SpLog.log("Response from remote device");
                            int icon = getIconInt(platform.toLowerCase(CyvaTroApp.getLocale()));
                            String ip = firstpart[0].trim();
                            int port = Integer.parseInt(firstpart[1].trim());
                            DiscoveredDevice r = new DiscoveredDevice(deviceName, deviceId, icon, ip, port);
                            x.add(r);
                        } else {
                            SpLog.log("Response from me or already found, ignore it");
                        }
                    }
                } catch (Exception e) {
                    SpLog.logException(e);
                }
            }
        } catch (Throwable t) {
            SpLog.logException(t);
            x = null;
        }
        return x;
    }

    /**
     * Expects an already-lowercased name; unknown names, including null, give 0, the same as
     * "unknown".
     */
    public final int getIconInt(final String s) {
        if (iconset.containsKey(s)) {
            return iconset.get(s);
        }
        return 0;
    }

}
