/*
 * Contract for filling in type-specific details of a shared item in place, which can fail with
 * SpslException.
 */
package com.cyvatro.android.spsl.loader;

import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.model.SharedItem;

public interface SharedItemDetailLoader<T extends SharedItem> {
    void loadDetails(T item) throws SpslException;
}
