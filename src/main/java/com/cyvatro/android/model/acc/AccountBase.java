package com.cyvatro.android.model.acc;

import com.cyvatro.android.model.SPItem;

/**
 * Common part of web accounts (type 1) and app accounts (type 2): the group it sits in, its URL,
 * the stored type (for web accounts the link compare mask), the icon and a comment. The logins of
 * an account are separate AccountLogin items that point back through their accountID.
 */
public abstract class AccountBase extends SPItem {

    private long groupID;
    private String url;
    private long type;
    private long icon;
    private String comment;

    protected AccountBase(byte itemType) {
        super(itemType);
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getIcon() {
        return icon;
    }

    public void setIcon(long icon) {
        this.icon = icon;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
