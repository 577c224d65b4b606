/*
 * Builds the concrete SharedItem subclass that matches a SharedItemType, through one lazily
 * created shared factory instance.
 */
package com.cyvatro.android.spsl.loader;

import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemStatus;
import com.cyvatro.android.spsl.model.SharedItemType;
import com.cyvatro.android.spsl.model.SharedUnknownItem;
import com.cyvatro.android.spsl.model.SharedWebItem;

public class SharedItemFactory {

    /**
     * Set by getInstance on its first call. The field is public, so code outside the class can
     * also replace it.
     */
    public static SharedItemFactory instance;

    public static SharedItemFactory getInstance() {
        if (instance == null) {
            instance = new SharedItemFactory();
        }
        return instance;
    }

    public SharedItem createSharedItemInstance(
            SharedItemType type, String id, String name, String sharedItemOwner, SharedItemRole role, SharedItemStatus status
    ) {
        // A null type throws NullPointerException at the switch. WEB_ACCOUNT yields a
        // SharedWebItem and UNKNOWN a SharedUnknownItem. Any other SharedItemType constant reaches
        // default and throws SpUnexpectedStateException naming its id.
        switch (type) {
            case WEB_ACCOUNT:
                return new SharedWebItem(id, name, sharedItemOwner, role, status);
            case UNKNOWN:
                return new SharedUnknownItem(id, name, sharedItemOwner, role, status);
            default:
                throw new SpUnexpectedStateException("Cannot create instance of SharedItem for type " + type.getId());
        }
    }
}
