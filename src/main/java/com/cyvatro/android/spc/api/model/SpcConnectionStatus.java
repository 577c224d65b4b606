package com.cyvatro.android.spc.api.model;

/**
 * Connection state of the cloud account as the cloud library reports it.
 */
public enum SpcConnectionStatus {
    DISCONNECTED(0),
    CONNECTED(1);

    /**
     * These ids must match the cases in fromInt.
     */
    public final int id;

    SpcConnectionStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Any id other than 0 or 1 yields null.
     */
    public static SpcConnectionStatus fromInt(int id) {
        switch (id) {
            case 0:
                return DISCONNECTED;
            case 1:
                return CONNECTED;
            default:
                return null;
        }
    }
}
