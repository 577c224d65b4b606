package com.cyvatro.android.spsl.model;

/**
 * Rights of a user on a shared item: FULL may manage the sharing, LIMITED may only use it.
 */
public enum SharedItemRole {
    FULL(1, "Full"),
    LIMITED(2, "Limited");

    /**
     * These ids must match the cases in fromInt.
     */
    public final int id;
    public final String name;

    SharedItemRole(int id, String name) {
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
     * Maps a numeric id back to a role. Any other id yields null.
     */
    public static SharedItemRole fromInt(int id) {
        switch (id) {
            case 1:
                return FULL;
            case 2:
                return LIMITED;
            default:
                return null;
        }
    }
}
