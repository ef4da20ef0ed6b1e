package org.velrolia.klara.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PlacesDbHelper extends SQLiteOpenHelper {
    public PlacesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db){
        // The delflag column with default 0 matches the column added when upgrading from below
        // version 8.
        db.execSQL("create table places (id integer primary key autoincrement, type text, name text, areaName text, areaCode text, latitude real, longitude real, elevation real, searchName text, firstLetter text, xid text, usedCount integer, usedTime text, timeZone text, myPlacesOrder integer, delflag integer default 0)");
        // The FTS3 table is separate and links rows to places through place_id.
        db.execSQL("create virtual table places_fts using fts3(place_id integer, name text, searchName text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            if (oldVersion < 6) {
                // FTS rows are deleted first because the subquery needs the matching places rows
                // to still exist.
                db.execSQL("delete from places_fts where place_id in (select id from places where latitude = -999 or longitude = -999 or elevation = -999 or timeZone IS NULL or name IS NULL)");
                db.execSQL("delete from places where latitude = -999 or longitude = -999 or elevation = -999 or timeZone IS NULL or name IS NULL");
            }
            if (oldVersion < 8) {
                db.execSQL("alter table places add column delflag integer default 0");
            }
        }catch (Exception ex){
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS places_fts");
            onCreate(db);
        }
    }
}
