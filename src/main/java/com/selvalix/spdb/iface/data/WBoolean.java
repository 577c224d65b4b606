package com.selvalix.spdb.iface.data;

/**
 * Mutable boolean holder passed to and from the database library. Read it with isValue().
 */
public class WBoolean {

    private boolean value;

    public WBoolean() {
    }

    public WBoolean(boolean value) {
        this.value = value;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
