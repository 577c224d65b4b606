package com.selvalix.spdb.iface.enums;

/**
 * Type of a bank account. Stored as the decimal ordinal, so the order must not change; Unknown is
 * first so an empty or unreadable stored value reads as Unknown.
 */
public enum SPDBBankAccountType {
    spdb_batUnknown,
    spdb_batChecking,
    spdb_batSavings,
    spdb_batMoneyManager
}
