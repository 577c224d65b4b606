package com.cyvatro.android.model.id;

import com.cyvatro.android.model.SPItemsGroup;

/**
 * The list of identities, item type 105. Identities have no folders, so only the root group exists.
 */
public class IdentitiesGroup extends SPItemsGroup {

    public IdentitiesGroup() {
        super((byte) 105);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof IdentitiesGroup)) {
            return false;
        }
        IdentitiesGroup other = (IdentitiesGroup) o;
        return getId() == other.getId();
    }
}
