package com.cyvatro.android.model.id;

/**
 * The credit cards of one identity, item type 107.
 */
public class CreditCardsGroup extends IdentityEntriesGroup {

    public CreditCardsGroup() {
        super((byte) 107);
    }
}
