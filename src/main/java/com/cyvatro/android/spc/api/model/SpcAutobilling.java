package com.cyvatro.android.spc.api.model;

/**
 * Whether the account's subscription renews itself.
 */
public enum SpcAutobilling {
    DISABLED(0),
    ENABLED(1);

    public final int id;

    SpcAutobilling(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Only 1 means enabled; every other value counts as disabled.
     */
    public static SpcAutobilling fromInt(int id) {
        return id == 1 ? ENABLED : DISABLED;
    }
}
