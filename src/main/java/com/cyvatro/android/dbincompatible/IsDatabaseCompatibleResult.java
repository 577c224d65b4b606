package com.cyvatro.android.dbincompatible;

/**
 * Holder the sync callback fills while checking an incoming database. It reads true until a check
 * finds the database incompatible, so a sync that failed before any check is not reported as an
 * incompatible database.
 */
public class IsDatabaseCompatibleResult {

    public boolean compatible = true;

    public boolean get() {
        return compatible;
    }

    public void set(boolean compatible) {
        this.compatible = compatible;
    }
}
