package com.cyvatro.localsync.discovery;

/**
 * Another device of the same account found on the local network, with one of its socket server
 * endpoints. icon is the platform index of DiscoveryProtocol (0 unknown, 1 Windows, 2 OSX,
 * 3 Android, 4 iOS, 5 Linux).
 */
public class DiscoveredDevice {

    public final String name;
    public final String uid;
    public final int icon;
    public final String ip;
    public final int port;

    public DiscoveredDevice(String name, String uid, int icon, String ip, int port) {
        this.name = name;
        this.uid = uid;
        this.icon = icon;
        this.ip = ip;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public int getIcon() {
        return icon;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * The same endpoint of the same device; name and icon are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiscoveredDevice)) {
            return false;
        }
        DiscoveredDevice other = (DiscoveredDevice) o;
        return port == other.port
                && (uid == null ? other.uid == null : uid.equals(other.uid))
                && (ip == null ? other.ip == null : ip.equals(other.ip));
    }

    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        return 31 * result + port;
    }

    @Override
    public String toString() {
        return name + " (" + uid + ") " + ip + "=" + port;
    }
}
