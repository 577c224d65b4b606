package com.cyvatro.android.model.id;

import com.cyvatro.android.model.SPItemsGroup;

/**
 * The entries of one identity (its bank accounts or its credit cards). Equality depends on the
 * class, the id and the identity.
 */
public abstract class IdentityEntriesGroup extends SPItemsGroup {

    /**
     * The identity whose entries this group lists.
     */
    private long identityID;

    protected IdentityEntriesGroup(byte type) {
        super(type);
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
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        IdentityEntriesGroup other = (IdentityEntriesGroup) o;
        return getId() == other.getId() && identityID == other.identityID;
    }
}
