/*
 * No-op detail loader for items of unknown type, so SharedItemLoader can handle every item the
 * same way.
 */
package com.cyvatro.android.spsl.loader;

import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.model.SharedUnknownItem;

public class SharedItemDetailUnknownLoader implements SharedItemDetailLoader<SharedUnknownItem> {
    @Override
    public void loadDetails(SharedUnknownItem item) throws SpslException {
        // bypass
    }
}
