package com.cyvatro.android.misc.storage.room;

import androidx.room.InvalidationTracker;

import java.util.HashMap;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SharedPreferencesModel");
    }
}
