package com.cyvatro.android.spsl.model;

/**
 * Kind of a shared item. Only web accounts carry details; every other kind is UNKNOWN.
 */
public enum SharedItemType {
    UNKNOWN(0, "Unknown"),
    WEB_ACCOUNT(1, "WebAccount");

    /**
     * These ids must match the cases in fromInt.
     */
    public final int id;
    public final String name;

    SharedItemType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps a numeric id back to a type. Ids of kinds this app does not know give UNKNOWN.
     */
    public static SharedItemType fromInt(int id) {
        switch (id) {
            case 1:
                return WEB_ACCOUNT;
            default:
                return UNKNOWN;
        }
    }
}
