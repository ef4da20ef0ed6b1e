/*
 * Room open-helper delegate for a database holding the single table ghd. Room calls
 * createAllTables for a new file, onPreMigrate and onPostMigrate around migrations, dropAllTables
 * on destructive migration, onValidateSchema to compare the expected ghd layout with the real one,
 * and onOpen once the file is open. The CREATE statements, the identity hash and the TableInfo
 * built in onValidateSchema describe the same schema, so a change to one must be made in all
 * three.
 */
package de.pellatec.truth;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.pellatec.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class GtDatabaseDelegate extends RoomOpenHelper.Delegate {
    public final GtDatabase_Impl database;

    public GtDatabaseDelegate(GtDatabase_Impl gtDatabase_Impl) {
        // Version 4 is the schema version Room compares with the version stored in an existing
        // file to decide whether migration runs.
        super(4);
        this.database = gtDatabase_Impl;
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void createAllTables(SupportSQLiteDatabase db) {
        // Passes db and the statements for ghd, its unique index on gh and plain indexes on ca and
        // pc to a.t; each statement carries IF NOT EXISTS.
        android.telephony.a.t(db,
                "CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cc` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT, `ca` INTEGER NOT NULL)",
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)",
                "CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)",
                "CREATE INDEX IF NOT EXISTS `index_ghd_pc` ON `ghd` (`pc`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this identity hash with the one in the generated database class when it
        // opens the file, so it has to change whenever the schema above changes.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91d661957400b039d418a75d01fb3078')");
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void dropAllTables(SupportSQLiteDatabase db) {
        // Only ghd is dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `ghd`");
        List callbackView = GtDatabase_Impl.getCallbacks(this.database);
        // A null callback list is skipped rather than iterated, and the same guard appears in
        // onCreate and onOpen.
        if (callbackView != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbackView) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void onCreate(SupportSQLiteDatabase db) {
        List callbackList = GtDatabase_Impl.getCallbackList(this.database);
        if (callbackList != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbackList) {
                callback.onCreate(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void onOpen(SupportSQLiteDatabase db) {
        // setDatabase and then initInvalidationTracker run before any callback's onOpen; keep this
        // order so callbacks see the database object after both steps.
        GtDatabase_Impl.setDatabase(this.database, db);
        GtDatabase_Impl.initInvalidationTracker(this.database, db);
        List callbackView = GtDatabase_Impl.getCallbackView(this.database);
        if (callbackView != null) {
            for (RoomDatabase.Callback callback : (List<RoomDatabase.Callback>) callbackView) {
                callback.onOpen(db);
            }
        }
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops Room's FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override // androidx.room.RoomOpenHelper.Delegate
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns: id is the only primary-key column (position 1) and pc the only
        // nullable one, matching the CREATE TABLE statement.
        HashMap hashMap = new HashMap(5);
        hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        hashMap.put("cc", new TableInfo.Column("cc", "TEXT", true, 0, null, 1));
        hashMap.put("gh", new TableInfo.Column("gh", "TEXT", true, 0, null, 1));
        hashMap.put("pc", new TableInfo.Column("pc", "TEXT", false, 0, null, 1));
        // The fifth column ca is handed to a.s together with the map, and its result serves as the
        // foreign-key set for TableInfo.
        HashSet foreignKeys = android.telephony.a.s(hashMap, "ca", new TableInfo.Column("ca", "INTEGER", true, 0, null, 1), 0);
        HashSet hashSet = new HashSet(3);
        // Index names, uniqueness and ASC order must mirror the CREATE INDEX statements, or the
        // equals check below fails.
        hashSet.add(new TableInfo.Index("index_ghd_gh", true, Arrays.asList("gh"), Arrays.asList("ASC")));
        hashSet.add(new TableInfo.Index("index_ghd_ca", false, Arrays.asList("ca"), Arrays.asList("ASC")));
        hashSet.add(new TableInfo.Index("index_ghd_pc", false, Arrays.asList("pc"), Arrays.asList("ASC")));
        TableInfo tableInfo = new TableInfo("ghd", hashMap, foreignKeys, hashSet);
        // Reads the live ghd layout from db and compares it with the expected TableInfo by equals.
        TableInfo tableInfoRead = TableInfo.read(db, "ghd");
        if (tableInfo.equals(tableInfoRead)) {
            return new RoomOpenHelper.ValidationResult(true, null);
        }
        // On mismatch Room receives false and a message from a.k, given the table and entity label
        // plus the expected and found layouts.
        return new RoomOpenHelper.ValidationResult(false, android.telephony.a.k("ghd(de.pellatec.truth.internal.room.GeoHashData).\n Expected:\n", tableInfo, "\n Found:\n", tableInfoRead));
    }
}
