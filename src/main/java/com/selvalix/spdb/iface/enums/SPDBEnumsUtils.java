package com.selvalix.spdb.iface.enums;

import android.content.Context;

/**
 * Display text of the database enums.
 */
public class SPDBEnumsUtils {

    /**
     * Card brands are proper names and read the same in every language, so context is not needed
     * for them.
     */
    public static String creditCardTypeToString(Context context, SPDBCardType type) {
        switch (type) {
            case spdb_ctVisa:
                return "Visa";
            case spdb_ctMasterCard:
                return "Mastercard";
            case spdb_ctAmericanExpress:
                return "American Express";
            case spdb_ctDinersClub:
                return "Diners Club";
            case spdb_ctDiscover:
                return "Discover";
            case spdb_ctJcb:
                return "JCB";
            case spdb_ctMaestro:
                return "Maestro";
            default:
                return type.name();
        }
    }
}
