/*
 * Creates and migrates the SQLite places table and an FTS3 table that indexes each place's name
 * and searchName by place_id. selectColumns builds the column list for queries, and fromCursor
 * turns one result row into a PlaceTO. In both tables, -999 stands for a missing coordinate or
 * elevation.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class PlacesDbHelper extends SQLiteOpenHelper {
    /**
     * Stored in latitude, longitude or elevation when a place has no such value.
     */
    public static final int GEO_NOVALUE = -999;

    /**
     * selectColumns uses this list. firstLetter is not in it, and usedTime is selected but
     * fromCursor does not read it.
     */
    private static final String[] COLUMNS = {"id", "type", "name", "latitude", "longitude", "elevation", "areaName", "areaCode",
            "searchName", "xid", "usedCount", "usedTime", "timeZone", "myPlacesOrder", "delflag"};

    /**
     * The open database; CommandQueue sets it before it runs a query.
     */
    public SQLiteDatabase db;

    public PlacesDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public final void onCreate(SQLiteDatabase db){
        db.execSQL("create table places (id integer primary key autoincrement, type text, name text, areaName text, areaCode text, latitude real, longitude real, elevation real, searchName text, firstLetter text, xid text, usedCount integer, usedTime text, timeZone text, myPlacesOrder integer, delflag integer default 0)");
        // The FTS table is linked to places only through place_id, so a deletion has to touch both
        // tables, as onUpgrade does.
        db.execSQL("create virtual table places_fts using fts3(place_id integer, name text, searchName text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            // Versions below 6 remove incomplete rows. The FTS rows go first, because their
            // subquery finds the ids in places, which must still hold those rows.
            if (oldVersion < 6) {
                db.execSQL("delete from places_fts where place_id in (select id from places where latitude = -999 or longitude = -999 or elevation = -999 or timeZone IS NULL or name IS NULL)");
                db.execSQL("delete from places where latitude = -999 or longitude = -999 or elevation = -999 or timeZone IS NULL or name IS NULL");
            }
            if (oldVersion < 8) {
                // Versions below 8 get the delflag column, and the rows already stored take the
                // default 0.
                db.execSQL("alter table places add column delflag integer default 0");
            }
        }catch (Exception ex){
            // Any failed step drops both tables and recreates them empty, so every stored place is
            // lost.
            db.execSQL("DROP TABLE IF EXISTS places");
            db.execSQL("DROP TABLE IF EXISTS places_fts");
            onCreate(db);
        }
    }

    /**
     * The place columns with the alias p, e.g. "p.id,p.type,...,p.delflag".
     */
    public static String selectColumns() {
        StringBuilder sb = new StringBuilder();
        for (String column : COLUMNS) {
            // A comma goes before every column except the first.
            if (sb.length() > 0) sb.append(",");
            sb.append("p.").append(column);
        }
        return sb.toString();
    }

    /**
     * Reads the place at the cursor's row. Only the full-text search selects an "offsets" column;
     * without it matchedSubstrings stays null.
     */
    public static PlaceTO fromCursor(Cursor cursor) {
        PlaceTO place = new PlaceTO();
        place.id = cursor.getLong(cursor.getColumnIndex("id"));
        place.name = cursor.getString(cursor.getColumnIndex("name"));
        place.areaName = cursor.getString(cursor.getColumnIndex("areaName"));
        place.areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
        // An unknown or null type text makes valueOf throw, so each row needs a PlaceType name.
        place.placeType = PlaceTO.PlaceType.valueOf(cursor.getString(cursor.getColumnIndex("type")));

        double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
        double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
        double elv = cursor.getDouble(cursor.getColumnIndex("elevation"));
        // A location is built only when both latitude and longitude are set, and the elevation is
        // added only when it is set too. For example, the row (48.4, 11.98, -999) gives a location
        // without elevation, which isComplete rejects.
        if (lat != GEO_NOVALUE && lng != GEO_NOVALUE) {
            place.location = new GeoPoint(lat, lng);
            if (elv != GEO_NOVALUE) {
                place.location = place.location.setElv(elv);
            }
        }

        place.searchName = cursor.getString(cursor.getColumnIndex("searchName"));
        place.xid = cursor.getString(cursor.getColumnIndex("xid"));
        place.usedCount = cursor.getInt(cursor.getColumnIndex("usedCount"));
        place.timeZone = cursor.getString(cursor.getColumnIndex("timeZone"));
        place.myPlacesOrder = cursor.getInt(cursor.getColumnIndex("myPlacesOrder"));

        int offsetIdx = cursor.getColumnIndex("offsets");
        if (offsetIdx != -1) {
            List<PlaceTO.SubstringTO> substrings = new ArrayList<PlaceTO.SubstringTO>();
            // FTS offsets come in groups of four numbers; the third is the byte offset of the
            // match and the fourth its size.
            String[] parts = cursor.getString(offsetIdx).split(" ");
            // Needs a multiple of four numbers. For example, "0 1 0 4 1 1 6 4" gives
            // SubstringTO(0, 4) and SubstringTO(6, 4).
            for (int i = 0; i < parts.length; i += 4) {
                substrings.add(new PlaceTO.SubstringTO(Integer.parseInt(parts[i + 2]), Integer.parseInt(parts[i + 3])));
            }
            place.matchedSubstrings = substrings;
        }
        // Any nonzero value counts as deleted.
        place.delFlag = cursor.getInt(cursor.getColumnIndex("delflag")) != 0;
        return place;
    }
}
