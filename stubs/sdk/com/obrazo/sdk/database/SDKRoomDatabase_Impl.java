package com.obrazo.sdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obrazo.sdk.database.dao.PingDetailsDAO;
import com.obrazo.sdk.database.dao.PingDetailsDAO_Impl;

import java.util.HashMap;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: SDKRoomDatabase as Room's
 * compiler would make it, written by hand (the build runs no annotation processing), with the table
 * PingDetailsDAO_Impl reads and writes.
 */
public final class SDKRoomDatabase_Impl extends SDKRoomDatabase {

    private static final String CREATE = "CREATE TABLE IF NOT EXISTS `pingdetailsreport` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `measurementId` TEXT, `measurementType` TEXT, `app` TEXT, `config` TEXT, `device` TEXT, `serverSelectionResult` TEXT)";

    private volatile PingDetailsDAO_Impl pingDetailsDAO;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE);
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `pingdetailsreport`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "pingdetailsreport-1", "pingdetailsreport-1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "pingdetailsreport");
    }

    @Override
    public void clearAllTables() {
        pingDetailsDAO().deleteAll();
    }

    @Override
    public PingDetailsDAO pingDetailsDAO() {
        if (pingDetailsDAO == null) {
            synchronized (this) {
                if (pingDetailsDAO == null) {
                    pingDetailsDAO = new PingDetailsDAO_Impl(this);
                }
            }
        }
        return pingDetailsDAO;
    }
}
