package com.selvalix.spdb.iface.data;

/**
 * Mutable long holder passed to and from the database library. An input is read from value; an
 * output is written into it by the native call.
 */
public class WLong {

    private long value;

    public WLong() {
    }

    public WLong(long value) {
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
