/*
 * Opens the local SQLite database "aladin" at schema version 8. onCreate builds the places table
 * and a fts3 full-text table places_fts, which indexes name and searchName and links back through
 * place_id. onUpgrade applies steps chosen by the old version; if any step throws, it drops both
 * tables and rebuilds them empty.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class DbHelper extends SQLiteOpenHelper {

    private static final MLogger logger = MLog.getInstance(DbHelper.class);

    private static final String DATABASE_NAME = "aladin";

    // Database Version
    private static final int DATABASE_VERSION = 8;

    private Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.debug("onCreate()");
        // delflag defaults to 0, and nothing in the schema enforces the place_id link between
        // places_fts and places.id.
        db.execSQL("create table places (" +
                "id integer primary key autoincrement, " +
                "type text, " +
                "name text, " +
                "areaName text, " +
                "areaCode text, " +
                "latitude real, " +
                "longitude real, " +
                "elevation real, " +
                "searchName text, " +
                "firstLetter text, " +
                "xid text, " +
                "usedCount integer, " +
                "usedTime text, " +
                "timeZone text, " +
                "myPlacesOrder integer, " +
                "delflag integer default 0)");
        db.execSQL("create virtual table places_fts using fts3(" +
                "place_id integer, name text, searchName text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("Upgrading database from version " + oldVersion + " to " + newVersion);
        // Both deletes use the same condition; the full-text delete finds its rows through a
        // subquery on places, so it must run before the places delete or it would match nothing.
        String deleteBadRecordsSql = "delete from places_fts where place_id in (select id from places where "
                + "latitude = -999 or longitude = -999 or elevation = -999 ";
        String deleteBadRecordsSql2 = "delete from places where "
                + "latitude = -999 or longitude = -999 or elevation = -999 ";
        deleteBadRecordsSql += "or timeZone IS NULL ";
        deleteBadRecordsSql2 += "or timeZone IS NULL ";
        deleteBadRecordsSql += "or name IS NULL)";
        deleteBadRecordsSql2 += "or name IS NULL";
        try {
            // Steps add up by old version: upgrading from 5 runs the cleanup and adds the column,
            // while upgrading from 7 only adds delflag.
            if (oldVersion < 6) {
                db.execSQL(deleteBadRecordsSql);
                db.execSQL(deleteBadRecordsSql2);
            }
            if (oldVersion < 8) {
                db.execSQL("alter table places add column delflag integer default 0");
            }
        } catch (Exception e) {
            // On any failure all saved places are lost, because both tables are dropped and
            // created again empty.
            logger.error("error while upgrading db, will drop and recreate all", e);
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS places_fts");
            onCreate(db);
        }
    }
}
