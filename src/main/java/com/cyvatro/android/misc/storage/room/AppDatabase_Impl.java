/*
 * Room database with a single key/value table, SharedPreferencesModel, at schema version 1.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, validates and opens the
 * schema, and hands it to the configured SQLite helper factory. The delegate's onOpen stores the
 * opened database and starts invalidation tracking, which createInvalidationTracker limits to that
 * one table. clearAllTables empties the table in a transaction and then compacts the file.
 */
package com.cyvatro.android.misc.storage.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Combines the schema delegate with the two hash strings RoomOpenHelper checks against
     * room_master_table, then builds the helper from the configuration's name and factory.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // key is a non-null primary key, so there is at most one row per key; value may be
                // null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SharedPreferencesModel` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the schema identity hash in a single row of room_master_table;
                // RoomOpenHelper reads it back on later opens and compares it with the hash passed
                // to its constructor.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c46752aecdeb5aa953733b56bd2af3c')");
            }

            // Drops the table first, then tells every registered callback that a destructive
            // migration happened.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SharedPreferencesModel`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // The database is recorded and invalidation tracking is initialised before user
            // callbacks run, so those callbacks see a fully opened database.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // DBUtil removes FTS sync triggers before a migration runs; nothing happens after
            // migration.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo (key as primary-key column 1, value as nullable
            // non-key) and compares it with what TableInfo.read finds on disk.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsSharedPreferencesModel = new HashMap<String, TableInfo.Column>(2);
                _columnsSharedPreferencesModel.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSharedPreferencesModel.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSharedPreferencesModel = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSharedPreferencesModel = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSharedPreferencesModel = new TableInfo("SharedPreferencesModel", _columnsSharedPreferencesModel, _foreignKeysSharedPreferencesModel, _indicesSharedPreferencesModel);
                final TableInfo _existingSharedPreferencesModel = TableInfo.read(_db, "SharedPreferencesModel");
                // On mismatch the result carries the expected and found table descriptions as
                // text, and RoomOpenHelper reports that text.
                if (! _infoSharedPreferencesModel.equals(_existingSharedPreferencesModel)) {
                    return new RoomOpenHelper.ValidationResult(false, "SharedPreferencesModel.\n"
                            + " Expected:\n" + _infoSharedPreferencesModel + "\n"
                            + " Found:\n" + _existingSharedPreferencesModel);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3c46752aecdeb5aa953733b56bd2af3c", "2e84338b946c0db2fbfc0f8adcda16bc");
        // The database file name comes from the Room configuration, and the open callback is the
        // delegate-backed RoomOpenHelper built above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Only SharedPreferencesModel is observed; there are no shadow tables or views to map.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SharedPreferencesModel");
    }

    /**
     * Must not run on the main thread. Rows are deleted inside a transaction, and the cleanup in
     * finally runs even when the delete fails.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SharedPreferencesModel`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpoints the WAL after the transaction ends, then runs VACUUM only outside an
            // enclosing transaction, since SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
