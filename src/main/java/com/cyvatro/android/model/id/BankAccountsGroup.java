package com.cyvatro.android.model.id;

/**
 * The bank accounts of one identity, item type 106.
 */
public class BankAccountsGroup extends IdentityEntriesGroup {

    public BankAccountsGroup() {
        super((byte) 106);
    }
}
