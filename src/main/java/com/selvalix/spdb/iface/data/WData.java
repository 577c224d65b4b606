package com.selvalix.spdb.iface.data;

import java.util.Arrays;

/**
 * Mutable holder of raw bytes (icon images and external field data) passed to and from the
 * database library.
 */
public class WData {

    private byte[] value;

    public WData() {
    }

    public WData(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Arrays.toString(value);
    }
}
