/*
 * Adds a group id, an icon and a URL to the fields every stored item has, and makes bookmarks
 * equal by id alone, which matches the id-based hash they inherit.
 */
package com.cyvatro.android.model.bm;

import com.cyvatro.android.model.SPItem;

/**
 * A bookmark, item type 4: a named URL in a bookmark group.
 */
public class Bookmark extends SPItem {

    private long groupID;
    private long icon;
    private String url;

    public Bookmark() {
        super((byte) 4);
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public long getIcon() {
        return icon;
    }

    public void setIcon(long icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sets the bookmarked URL.
     */
    public void setBookmark(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // instanceof rather than a class check, so a subclass instance with the same id also
        // counts as equal.
        if (!(o instanceof Bookmark)) {
            return false;
        }
        Bookmark bookmark = (Bookmark) o;
        // Two unsaved bookmarks, both with id 0, compare equal even if their URLs differ.
        return getId() == bookmark.getId();
    }
}
