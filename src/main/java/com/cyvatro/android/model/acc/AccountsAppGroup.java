/*
 * Group for app accounts, built with type code 102; two such groups are equal exactly when their
 * ids match.
 */
package com.cyvatro.android.model.acc;

import com.cyvatro.android.model.SPItemsGroup;

public class AccountsAppGroup extends SPItemsGroup {

    public AccountsAppGroup() {
        super((byte) 102);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountsAppGroup)) {
            return false;
        }
        AccountsAppGroup accountsAppGroup = (AccountsAppGroup) o;
        return getId() == accountsAppGroup.getId();
    }
}
