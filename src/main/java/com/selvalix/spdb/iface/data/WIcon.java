package com.selvalix.spdb.iface.data;

/**
 * Holds the id of an icon stored in the database; 0 means no icon.
 */
public class WIcon {

    private long value;

    public WIcon() {
    }

    public WIcon(long value) {
        this.value = value;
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
