/*
 * One user on a shared item: email, role and status, plus a fixed reference back to the item.
 */
package com.cyvatro.android.spsl.model;

public class SharedItemUser {

    /**
     * Set once at construction. There is no equals override, so sets of users deduplicate by
     * object identity.
     */
    public final SharedItem sharedItem;
    public String email;
    public SharedItemRole role;
    public SharedItemStatus status;

    /**
     * Leaves email, role and status null.
     */
    public SharedItemUser(SharedItem sharedItem) {
        this.sharedItem = sharedItem;
    }

    public SharedItemUser(SharedItem sharedItem, String email, SharedItemRole role, SharedItemStatus status) {
        this.sharedItem = sharedItem;
        this.email = email;
        this.role = role;
        this.status = status;
    }

    public SharedItem getSharedItem() {
        return sharedItem;
    }

    public String getEmail() {
        return email;
    }

    public SharedItemRole getRole() {
        return role;
    }

    public SharedItemStatus getStatus() {
        return status;
    }

}
