package com.selvalix.spdb.iface.data;

/**
 * Timestamp holder in the database's own raw form: 100-nanosecond ticks since 1601-01-01 UTC
 * (the "Win value"). A raw value of 0 means "no date". getUnixValue and the static converters
 * translate to and from Unix milliseconds.
 */
public class WTimestamp {

    /**
     * Raw ticks between 1601-01-01 and 1970-01-01 UTC.
     */
    private static final long EPOCH_DIFF = 116444736000000000L;
    private static final long TICKS_PER_MILLI = 10000L;

    private long value;

    public WTimestamp() {
    }

    public WTimestamp(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * Unix milliseconds, or 0 when no date is set.
     */
    public long getUnixValue() {
        if (value == 0) {
            return 0;
        }
        return (value - EPOCH_DIFF) / TICKS_PER_MILLI;
    }

    /**
     * Unix milliseconds, or null when no date is set.
     */
    public Long getUnixValueOrNull() {
        if (value == 0) {
            return null;
        }
        return getUnixValue();
    }

    public static long convertToWinValue(long unixMillis) {
        return unixMillis * TICKS_PER_MILLI + EPOCH_DIFF;
    }

    /**
     * Null gives 0, the raw "no date".
     */
    public static long convertToWinValueFromNullable(Long unixMillis) {
        if (unixMillis == null) {
            return 0;
        }
        return convertToWinValue(unixMillis);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
