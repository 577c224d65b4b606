/*
 * Group for web accounts, built with type code 101; two such groups are equal exactly when their
 * ids match.
 */
package com.cyvatro.android.model.acc;

import com.cyvatro.android.model.SPItemsGroup;

public class AccountsWebGroup extends SPItemsGroup {

    public AccountsWebGroup() {
        super((byte) 101);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AccountsWebGroup)) {
            return false;
        }
        AccountsWebGroup accountsWebGroup = (AccountsWebGroup) o;
        return getId() == accountsWebGroup.getId();
    }
}
