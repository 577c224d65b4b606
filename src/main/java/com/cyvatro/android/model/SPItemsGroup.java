package com.cyvatro.android.model;

/**
 * Base of the item groups. Groups of one kind form a tree through parentGroupID; 0 is the root
 * level (SPDBManager maps the database's root groups to 0). itemsCount is filled by SpItemManager
 * when it counts a group's contents.
 */
public abstract class SPItemsGroup extends SPItem {

    private long parentGroupID;
    private long icon;
    private int itemsCount;

    protected SPItemsGroup(byte itemType) {
        super(itemType);
    }

    public long getParentGroupID() {
        return parentGroupID;
    }

    public void setParentGroupID(long parentGroupID) {
        this.parentGroupID = parentGroupID;
    }

    public long getIcon() {
        return icon;
    }

    public void setIcon(long icon) {
        this.icon = icon;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }
}
