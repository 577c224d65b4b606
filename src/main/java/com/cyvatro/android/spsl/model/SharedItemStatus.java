/*
 * Status values carried by shared items and their users, each with a numeric id and a display
 * name.
 */
package com.cyvatro.android.spsl.model;

public enum SharedItemStatus {
    ACTIVE(1, "Active"),
    PENDING(2, "Pending"),
    REMOVED(3, "Removed"),
    DELETED(4, "Deleted"),
    WAITING1(5, "Waiting1"),
    WAITING2(6, "Waiting2");

    public final int id;
    public final String name;

    SharedItemStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps a numeric id back through an explicit switch rather than by ordinal. For example,
     * fromInt(3) gives REMOVED, while any id outside 1 to 6, such as 0, gives null, which callers
     * must handle.
     */
    public static SharedItemStatus fromInt(int id) {
        switch (id) {
            case 1:
                return ACTIVE;
            case 2:
                return PENDING;
            case 3:
                return REMOVED;
            case 4:
                return DELETED;
            case 5:
                return WAITING1;
            case 6:
                return WAITING2;
            default:
                return null;
        }
    }
}
