package com.selvalix.spdb.iface.enums;

/**
 * Preferred payment method of an identity. Stored as the decimal ordinal, so the order must not
 * change; Unknown is first so an empty or unreadable stored value reads as Unknown.
 */
public enum SPDBPaymentMethod {
    spdb_pmUnknown,
    spdb_pmCash,
    spdb_pmCheck,
    spdb_pmCreditCard,
    spdb_pmPayPal,
    spdb_pmWireTransfer
}
