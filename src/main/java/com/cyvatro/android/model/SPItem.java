package com.cyvatro.android.model;

import com.cyvatro.android.logging.SpLog;

import java.io.Serializable;

/**
 * Base of every stored item: accounts, logins, memos, bookmarks, identities, cards, bank accounts,
 * history entries and their groups. The item type code is fixed by the subclass constructor. An
 * item that has not been stored yet has no positive id; the database assigns it on insert.
 * Serializable, because screen items carry their item through saved instance state.
 */
public abstract class SPItem implements Serializable, Cloneable {

    /**
     * The item type code given by the subclass, e.g. 1 web account, 8 memo, 101 web group.
     */
    public final byte itemType;

    private long id;
    private String name;

    private long created;
    private long modified;
    private long deleted;

    protected SPItem(byte itemType) {
        this.itemType = itemType;
    }

    /**
     * True until the item got its id from the database.
     */
    public boolean isNew() {
        return id <= 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getDeleted() {
        return deleted;
    }

    public void setDeleted(long deleted) {
        this.deleted = deleted;
    }

    /**
     * A shallow copy, so editors can change fields without touching the cached instance. Returns
     * null if cloning is refused; the exception is logged.
     */
    public SPItem cloneSPItem() {
        try {
            return (SPItem) super.clone();
        } catch (CloneNotSupportedException e) {
            SpLog.logException(e);
            return null;
        }
    }

    /**
     * Subclasses compare by class and id, so the hash follows the id alone.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", name=" + name + "]";
    }
}
