package com.selvalix.spdb.iface.data;

/**
 * Holds the handle of an open database. OpenDatabase fills it and every later call on that
 * database takes it; 0 means no database is open through it.
 */
public class WHandle {

    private long value;

    public WHandle() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
