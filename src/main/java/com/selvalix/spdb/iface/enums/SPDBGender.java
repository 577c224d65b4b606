package com.selvalix.spdb.iface.enums;

/**
 * Gender of an identity. Stored as the decimal ordinal, so the order must not change; Unknown is
 * first so an empty or unreadable stored value reads as Unknown.
 */
public enum SPDBGender {
    spdb_grUnknown,
    spdb_grMale,
    spdb_grFemale
}
