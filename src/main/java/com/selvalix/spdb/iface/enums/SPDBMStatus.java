package com.selvalix.spdb.iface.enums;

/**
 * Marital status of an identity. Stored as the decimal ordinal, so the order must not change;
 * Unknown is first so an empty or unreadable stored value reads as Unknown.
 */
public enum SPDBMStatus {
    spdb_msUnknown,
    spdb_msSingle,
    spdb_msMarried,
    spdb_msDivorced,
    spdb_msWidowed
}
