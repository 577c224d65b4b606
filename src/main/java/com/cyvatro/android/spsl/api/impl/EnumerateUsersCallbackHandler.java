/*
 * Gathers the users reported for one shared item into a set the caller supplies. Each user is
 * linked back to that item, with its role and status converted from native ints.
 */
package com.cyvatro.android.spsl.api.impl;

import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemStatus;
import com.cyvatro.android.spsl.model.SharedItemUser;

import java.util.Set;

public class EnumerateUsersCallbackHandler implements SpslJniApi.SpslEnumerateUsersCallback {

    public final SharedItem sharedItem;

    public final Set<SharedItemUser> sharedItemUserSet;

    public EnumerateUsersCallbackHandler(SharedItem sharedItem, Set<SharedItemUser> sharedItemUserSet) {
        this.sharedItem = sharedItem;
        this.sharedItemUserSet = sharedItemUserSet;
    }

    /**
     * The first argument is stored as the user's email. Each native callback adds one user, so the
     * set fills as the enumeration proceeds.
     */
    public void onSharedUser(String ownerEmail, int role, int status) throws SpslException {
        final SharedItemUser sharedItemUser = new SharedItemUser(
                sharedItem,
                ownerEmail,
                SharedItemRole.fromInt(role),
                SharedItemStatus.fromInt(status));

        // A repeated user is dropped only if SharedItemUser's equals treats it as equal to one
        // already present.
        sharedItemUserSet.add(sharedItemUser);
    }

    public Set<SharedItemUser> getSharedItemUserSet() {
        return sharedItemUserSet;
    }
}
