package com.cyvatro.android.model.id;

import com.cyvatro.android.model.SPItemsGroup;

/**
 * The bank accounts of one identity, item type 106. Equality depends on the class, the id and the identity.
 */
public class BankAccountsGroup extends SPItemsGroup {

    /**
     * The identity whose entries this group lists.
     */
    private long identityID;

    public BankAccountsGroup() {
        super((byte) 106);
    }

    public long getIdentityID() {
        return identityID;
    }

    public void setIdentityID(long identityID) {
        this.identityID = identityID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof BankAccountsGroup)) {
            return false;
        }
        BankAccountsGroup other = (BankAccountsGroup) o;
        return getId() == other.getId() && identityID == other.identityID;
    }
}
