/*
 * Collects shared items from the native enumeration into a set the caller supplies. Each
 * onSharedItem call converts the raw type, role and status ints, builds the item through
 * SharedItemFactory, attaches its users and adds the item to that set. The caller reads the result
 * through getSharedItemSet, which returns the same set object.
 */
package com.cyvatro.android.spsl.api.impl;

import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.loader.SharedItemFactory;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemStatus;
import com.cyvatro.android.spsl.model.SharedItemType;
import com.cyvatro.android.spsl.model.SharedItemUser;

import java.util.HashSet;
import java.util.Set;

public class EnumerateItemsCallbackHandler implements SpslJniApi.SpslEnumerateItemsCallback {

    public final Set<SharedItem> sharedItemSet;

    public EnumerateItemsCallbackHandler(Set<SharedItem> sharedItemSet) {
        this.sharedItemSet = sharedItemSet;
    }

    /**
     * The second native argument is passed to the factory as the item's name. Whether a repeated
     * item is dropped depends on SharedItem's equals and hashCode.
     */
    public void onSharedItem(String id, String name, String owner, int role, int status, SpslJniApi.SpslUser[] spslUsers, int type) throws SpslException {
        SharedItem sharedItem = SharedItemFactory.getInstance().createSharedItemInstance(
                SharedItemType.fromInt(type),
                id,
                name,
                owner,
                SharedItemRole.fromInt(role),
                SharedItemStatus.fromInt(status));

        // A null array leaves the item's user set as the factory made it, while an empty array
        // yields an empty set.
        if (spslUsers != null) {
            // A fresh set replaces any set the factory attached, so users always come from this
            // array alone.
            sharedItem.setSharedItemUserSet(new HashSet<SharedItemUser>());

            for (SpslJniApi.SpslUser spslUser : spslUsers) {
                final SharedItemUser user = new SharedItemUser(
                        sharedItem,
                        spslUser.getEmail(),
                        SharedItemRole.fromInt(spslUser.getRole()),
                        SharedItemStatus.fromInt(spslUser.getStatus())
                );
                sharedItem.getSharedItemUserSet().add(user);
            }
        }

        sharedItemSet.add(sharedItem);
    }

    public Set<SharedItem> getSharedItemSet() {
        return sharedItemSet;
    }
}
