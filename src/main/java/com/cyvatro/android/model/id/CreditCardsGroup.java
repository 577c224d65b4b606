package com.cyvatro.android.model.id;

import com.cyvatro.android.model.SPItemsGroup;

/**
 * The credit cards of one identity, item type 107. Equality depends on the class, the id and the identity.
 */
public class CreditCardsGroup extends SPItemsGroup {

    /**
     * The identity whose entries this group lists.
     */
    private long identityID;

    public CreditCardsGroup() {
        super((byte) 107);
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
        if (!(o instanceof CreditCardsGroup)) {
            return false;
        }
        CreditCardsGroup other = (CreditCardsGroup) o;
        return getId() == other.getId() && identityID == other.identityID;
    }
}
