/*
 * Represents a group of memos, passing 9 to SPItemsGroup, where two groups are equal exactly when
 * their getId values match, whatever else they hold.
 */
package com.cyvatro.android.model.memo;

import com.cyvatro.android.model.SPItemsGroup;

public class MemosGroup extends SPItemsGroup {

    public MemosGroup() {
        super((byte) 9);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MemosGroup)) {
            return false;
        }

        MemosGroup other = (MemosGroup) obj;
        return this.getId() == other.getId();
    }
}
