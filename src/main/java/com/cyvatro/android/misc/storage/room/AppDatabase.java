/*
 * Abstract Room database type; AppDatabase_Impl supplies its schema, open helper and invalidation
 * tracker.
 */
package com.cyvatro.android.misc.storage.room;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
}
