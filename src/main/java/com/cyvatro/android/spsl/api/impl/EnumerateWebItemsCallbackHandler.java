/*
 * Builds shared items from the native web enumeration into a set this handler owns. An item whose
 * status maps to WAITING2 becomes a SharedUnknownItem holding only its basic fields. Any other
 * item becomes a SharedWebItem that also carries login, description, URL and URL bitmask. Users
 * are attached to both kinds before the item is added to the set.
 */
package com.cyvatro.android.spsl.api.impl;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemRole;
import com.cyvatro.android.spsl.model.SharedItemStatus;
import com.cyvatro.android.spsl.model.SharedItemUser;
import com.cyvatro.android.spsl.model.SharedUnknownItem;
import com.cyvatro.android.spsl.model.SharedWebItem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EnumerateWebItemsCallbackHandler implements SpslJniApi.SpslEnumerateWebItemsCallback {

    /**
     * The set is created with the handler and never cleared, so a fresh handler is needed to get
     * one enumeration's results alone.
     */
    public final Set<SharedItem> sharedItemSet = new HashSet<>();

    @Override
    public void onWebSharedItem(String id, String name, String owner, int role, int status, SpslJniApi.SpslUser[] sharedItemUserSet,
                                      String login, String description, String url, long urlBitmask) throws SpslException {
        SharedItem sharedItem;

        SharedItemRole sharedItemRole = SharedItemRole.fromInt(role);
        SharedItemStatus sharedItemStatus = SharedItemStatus.fromInt(status);

        // Items with WAITING2 status discard the login, description, URL and bitmask arguments.
        if (sharedItemStatus == SharedItemStatus.WAITING2) {
            sharedItem = new SharedUnknownItem(id, name, owner, sharedItemRole, sharedItemStatus);
        } else {
            SharedWebItem sharedWebItem = new SharedWebItem(id, name, owner, sharedItemRole, sharedItemStatus);
            sharedItem = sharedWebItem;
            sharedWebItem.setDescription(description);
            sharedWebItem.setLogin(login);
            sharedWebItem.setUrl(url);
            sharedWebItem.setUrlBitmask(urlBitmask);
        }

        buildUsers(sharedItem, sharedItemUserSet);

        sharedItemSet.add(sharedItem);
    }

    private void buildUsers(SharedItem sharedWebItem, SpslJniApi.SpslUser[] sharedItemUserSet) {
        if (sharedItemUserSet != null) {
            // Logged at error level. The list prints each SpslUser with the default object text,
            // since SpslUser has no toString.
            SpLog.logError("onWebSharedItem: " + Arrays.asList(sharedItemUserSet));

            // This replaces any user set the item already had.
            sharedWebItem.setSharedItemUserSet(new HashSet<SharedItemUser>());

            for (SpslJniApi.SpslUser spslUser : sharedItemUserSet) {
                final SharedItemUser user = new SharedItemUser(
                        sharedWebItem,
                        spslUser.getEmail(),
                        SharedItemRole.fromInt(spslUser.getRole()),
                        SharedItemStatus.fromInt(spslUser.getStatus()));
                sharedWebItem.getSharedItemUserSet().add(user);
            }
        } else {
            // A null array leaves the item's user set untouched.
            SpLog.logError("onWebSharedItem: SpslUser[] is NULL");
        }
    }

    public Set<SharedItem> getSharedItemSet() {
        return sharedItemSet;
    }
}
