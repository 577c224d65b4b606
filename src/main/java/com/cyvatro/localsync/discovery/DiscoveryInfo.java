package com.cyvatro.localsync.discovery;

/**
 * What this device tells others during discovery: its device id, its name, and the sticky id
 * (hash of the account username) that devices of the same account share.
 */
public class DiscoveryInfo {

    public final String uid;
    public final String name;
    public final String stickyId;

    public DiscoveryInfo(String uid, String name, String stickyId) {
        this.uid = uid;
        this.name = name;
        this.stickyId = stickyId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getStickyId() {
        return stickyId;
    }

    @Override
    public String toString() {
        return "DiscoveryInfo{uid=" + uid + ", name=" + name + "}";
    }
}
