package com.cyvatro.android.model.bm;

import com.cyvatro.android.model.SPItemsGroup;

/**
 * The group holding bookmarks, item type 104. Equality depends only on the class and the id.
 */
public class BookmarksGroup extends SPItemsGroup {

    public BookmarksGroup() {
        super((byte) 104);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof BookmarksGroup)) {
            return false;
        }
        BookmarksGroup other = (BookmarksGroup) o;
        return getId() == other.getId();
    }
}
