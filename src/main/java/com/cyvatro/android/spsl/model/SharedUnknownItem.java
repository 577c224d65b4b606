package com.cyvatro.android.spsl.model;

/**
 * A shared item of a kind this app cannot show, or one still waiting to be completed. It carries
 * only the common data.
 */
public class SharedUnknownItem extends SharedItem {

    public SharedUnknownItem(
            String id,
            String name,
            String sharedItemOwner,
            SharedItemRole role,
            SharedItemStatus status
    ) {
        super(SharedItemType.UNKNOWN, id, name, sharedItemOwner, role, status);
    }
}
