package de.pellatec.truth.components.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.pellatec.truth.GtDaoImpl;
import de.pellatec.truth.GtDatabaseDelegate;
import de.pellatec.truth.LocationBatchSink;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GtDatabase as Room's
 * compiler would make it, written by hand (the build runs no annotation processing). The schema is
 * GtDatabaseDelegate's; the static accessors give it the database's protected state.
 */
public final class GtDatabase_Impl extends GtDatabase {

    private volatile GtDaoImpl pages;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new GtDatabaseDelegate(this),
                "91d661957400b039d418a75d01fb3078", "91d661957400b039d418a75d01fb3078");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "ghd");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `ghd`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public LocationBatchSink getPages() {
        if (pages == null) {
            synchronized (this) {
                if (pages == null) {
                    pages = new GtDaoImpl(this);
                }
            }
        }
        return pages;
    }

    public static List<? extends RoomDatabase.Callback> getCallbacks(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCallbackList(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static List<? extends RoomDatabase.Callback> getCallbackView(GtDatabase_Impl database) {
        return database.mCallbacks;
    }

    public static void setDatabase(GtDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    public static void initInvalidationTracker(GtDatabase_Impl database, SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }
}
