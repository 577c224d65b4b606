package com.cyvatro.android.fragment;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.data.SpItemManager;

/**
 * What a save needs: the database that stores the item and the in-memory item manager that keeps
 * the loaded items in step with it.
 */
public class SaveSpItemTools {
    public final SPDBManager spdbManager;
    public final SpItemManager spItemManager;

    public SaveSpItemTools(SPDBManager spdbManager, SpItemManager spItemManager) {
        this.spdbManager = spdbManager;
        this.spItemManager = spItemManager;
    }
}
