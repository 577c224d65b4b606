/*
 * Completes a SharedItem after it is created: it merges the item's users from SpslApi into the
 * item's user set and runs a detail loader chosen by the item's runtime class. loadAll fetches
 * users only while the item has no user set yet, then loads details. Detail loaders are created on
 * first use for each concrete class and cached in detailLoaderMap, so a single
 * SharedItemDetailWebLoader serves every SharedWebItem.
 */
package com.cyvatro.android.spsl.loader;

import com.cyvatro.android.spsl.api.SpslApi;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemUser;
import com.cyvatro.android.spsl.model.SharedUnknownItem;
import com.cyvatro.android.spsl.model.SharedWebItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedItemLoader {

    public final SpslApi spslApi;
    /**
     * Keyed by item.getClass(). Each value is a loader chosen by instanceof on an item of the key
     * class, which is what the unchecked cast in getLoaderInstance relies on.
     */
    public final Map<Class<? extends SharedItem>, SharedItemDetailLoader<? extends SharedItem>> detailLoaderMap = new HashMap<>();

    public SharedItemLoader(SpslApi spslApi) {
        this.spslApi = spslApi;
    }

    public void loadItemUsers(SharedItem item) throws SpslException {
        Set<SharedItemUser> sharedItemUsers = spslApi.enumerateSharedItemUsers(item);
        // Existing users are kept and the new ones added, so calling this twice accumulates.
        // Duplicates collapse only as far as SharedItemUser equality allows.
        Set<SharedItemUser> resultSet = item.getSharedItemUserSet();
        if (resultSet == null) {
            // The set is created lazily and stored on the item before users are added, so the item
            // holds the filled set.
            resultSet = new HashSet<>();
            item.setSharedItemUserSet(resultSet);
        }

        resultSet.addAll(sharedItemUsers);
    }

    public void loadDetails(SharedItem item) throws SpslException {
        getLoaderInstance(item).loadDetails(item);
    }

    @SuppressWarnings("unchecked")
    private <T extends SharedItem> SharedItemDetailLoader<T> getLoaderInstance(T item) throws SpslException {

        // On a cache miss, instanceof picks the loader, but the key is the exact runtime class, so
        // a subclass gets its own map entry.
        if (!detailLoaderMap.containsKey(item.getClass())) {

            if (item instanceof SharedWebItem) {
                detailLoaderMap.put(item.getClass(), new SharedItemDetailWebLoader(spslApi));

            } else if (item instanceof SharedUnknownItem ) {
                detailLoaderMap.put(item.getClass(), new SharedItemDetailUnknownLoader());

            } else {
                // Any other SharedItem subclass fails with SpslException code 2. Nothing is
                // cached, so later calls for that class fail the same way.
                throw new SpslException(
                        2,
                        "Unexpected SharedItem type " + item.getType() + " SharedItemId " + item.getId()
                );
            }
        }
        return (SharedItemDetailLoader<T>)detailLoaderMap.get(item.getClass());
    }

    public void loadAll(SharedItem item) throws SpslException {

        // A non-null but empty set counts as already loaded, so users are not fetched again.
        if (item.getSharedItemUserSet() == null) {
            loadItemUsers(item);
        }
        loadDetails(item);

    }

}
