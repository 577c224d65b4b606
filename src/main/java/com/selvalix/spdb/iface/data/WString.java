package com.selvalix.spdb.iface.data;

/**
 * Mutable string holder passed to and from the database library. A fresh holder reads "", so an
 * output that the native call left alone never reads as null.
 */
public class WString {

    private String value = "";

    public WString() {
    }

    public WString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
