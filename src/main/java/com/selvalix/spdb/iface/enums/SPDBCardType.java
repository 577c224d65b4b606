package com.selvalix.spdb.iface.enums;

/**
 * Credit card brands offered as suggestions for a card's type. The type itself is stored as text,
 * so the order carries no meaning.
 */
public enum SPDBCardType {
    spdb_ctVisa,
    spdb_ctMasterCard,
    spdb_ctAmericanExpress,
    spdb_ctDinersClub,
    spdb_ctDiscover,
    spdb_ctJcb,
    spdb_ctMaestro
}
