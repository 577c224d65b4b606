/*
 * Base data holder for a shared item: a fixed type plus a mutable id, name, owner, role, status
 * and an optional set of users. Identity depends on the id alone. Two items are equal when they
 * have the same concrete class and equal ids, with two null ids counting as equal, and hashCode
 * agrees by hashing only the id.
 */
package com.cyvatro.android.spsl.model;

import java.util.Set;

public abstract class SharedItem {

    public final SharedItemType type;
    public String id;
    public String name;
    public SharedItemRole role;
    public SharedItemStatus status;
    public String sharedItemOwner;
    /**
     * Stays null until something sets it. SharedItemLoader.loadAll treats null, unlike an empty
     * set, as users never loaded.
     */
    public Set<SharedItemUser> sharedItemUserSet;

    /**
     * Leaves every field except type null, for callers that fill them in afterwards.
     */
    public SharedItem(SharedItemType type) {
        this.type = type;
    }

    public SharedItem(SharedItemType type, String id, String name, String sharedItemOwner, SharedItemRole role, SharedItemStatus status) {
        this.name = name;
        this.sharedItemOwner = sharedItemOwner;
        this.type = type;
        this.id = id;
        this.role = role;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public SharedItemRole getRole() {
        return role;
    }

    public SharedItemStatus getStatus() {
        return status;
    }

    public String getSharedItemOwner() {
        return sharedItemOwner;
    }

    public Set<SharedItemUser> getSharedItemUserSet() {
        return sharedItemUserSet;
    }

    public void setSharedItemUserSet(Set<SharedItemUser> sharedItemUserSet) {
        this.sharedItemUserSet = sharedItemUserSet;
    }

    public SharedItemType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a SharedWebItem never equals a SharedUnknownItem, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        SharedItem that = (SharedItem) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

}
