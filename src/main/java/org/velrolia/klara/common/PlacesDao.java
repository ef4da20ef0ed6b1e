/*
 * Stores places in the SQLite table "places" and keeps a full-text table "places_fts" for name
 * search. Each method runs one query or write on the database that open() obtains, so callers must
 * call open() first and close() afterwards. Reads select COLUMNS_ALL and turn each row into a
 * PlaceTO through PlacesDbHelper.fromCursor. The lists rank places by usedCount and then usedTime,
 * or by myPlacesOrder. savePlace inserts into both tables, and the other writes update one places
 * row by id. Deletion only sets delflag.
 */
package org.velrolia.klara.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class PlacesDao {
    /**
     * The fields are zero-padded and run from year down to second, so usedTime strings sort in the
     * same order as the times they record. The "usedTime desc" ordering in the queries relies on
     * this.
     */
    private static final String DATEFORMAT_ISO = "yyyy-MM-dd HH:mm:ss";
    /**
     * Stored in latitude, longitude or elevation when a place has no such value; PlacesDbHelper.fromCursor
     * reads it back as "absent".
     */
    public static final int GEO_NOVALUE = -999;

    private static final MLogger logger = MLog.getInstance(PlacesDao.class);
    /**
     * getPlaceColumns builds every select list from this order, and getPlacesInArea uses it too.
     * It omits firstLetter, which setContentValues writes but nothing here reads back.
     */
    private static String[] COLUMNS_ALL = {"id", "type", "name", "latitude", "longitude", "elevation", "areaName", "areaCode",
            "searchName", "xid", "usedCount", "usedTime", "timeZone", "myPlacesOrder", "delflag"};

    private static String TAG = "PlacesDao";

    // Database fields
    private SQLiteDatabase db;
    private DbHelper dbHelper;

    public PlacesDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * db stays null until this runs, so every query and update method needs open() to be called
     * first.
     */
    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Normalizes the query, turns each word into an FTS prefix term and joins the matching index
     * rows back to undeleted places. Results come most used first, then most recently used. The
     * offsets() column supplies each row's match positions. The loop then sets each match's length
     * from the query word that searchName starts with at that position. Example: query "nov mes"
     * against "nove mesto" gives matches at 0 and 5, and each gets length 3.
     */
    public List<PlaceTO> searchPlaces(String searchName) {
        searchName = StringNormalizer.normalize(searchName);
        // A blank or whitespace-only query returns an empty list without touching the database.
        if (searchName.length() == 0) return Collections.emptyList();
        logger.debug("searchPlaces start");
        String searchName2 = appendWildcard(searchName);
        String sql = "select " + getPlaceColumns("p") + ", offsets(places_fts) as offsets from " +
                "places_fts as f join places as p on f.place_id = p.id where p.delflag=0 and f.searchName match ? " +
                "order by p.usedCount desc, p.usedTime desc";
        Cursor cursor = db.rawQuery(sql, new String[]{searchName2});
        logger.debug("searchPlaces got cursor with " + cursor.getCount() + " rows");
        // The words come from the normalized query, so they compare directly with the normalized
        // searchName stored for each place.
        String[] searchParts = TextUtils.split(searchName, " ");
        List<PlaceTO> places = new ArrayList<PlaceTO>();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlaceTO place = PlacesDbHelper.fromCursor(cursor);
            if (place.matchedSubstrings != null) {
                for (PlaceTO.SubstringTO substringTO : place.matchedSubstrings) {
                    for (String part : searchParts) {
                        // The length check skips empty words left by repeated spaces. When several
                        // words match at one position, the last one in query order sets the
                        // length.
                        if (place.searchName.substring(substringTO.idx).startsWith(part)
                                && part.length() > 0) {
                            substringTO.length = part.length();
                        }
                    }
                }
            }
            places.add(place);
            cursor.moveToNext();
        }//while
        cursor.close();
        return places;
    }

    public List<PlaceTO> getMostPopularPlaces() {
        logger.debug("getMostPopularPlaces start");
        String sql = "select " + getPlaceColumns("p") + " from places as p where delflag=0 order by p.usedCount desc, p.usedTime desc";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        logger.debug("getMostPopularPlaces got cursor with " + cursor.getCount() + " rows");

        List<PlaceTO> places = new ArrayList<PlaceTO>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            places.add(PlacesDbHelper.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return places;
    }

    /**
     * Returns only MYPLACE rows, in the ascending order set by updateMyPlaceOrder or updatePlace.
     */
    public List<PlaceTO> getMyPlaces() {
        logger.debug("getMyPlaces start");
        String sql = "select " + getPlaceColumns("p") + " from places as p where p.delflag=0 and p.type = ? order by p.myPlacesOrder asc";
        Cursor cursor = db.rawQuery(sql, new String[]{PlaceTO.PlaceType.MYPLACE.name()});
        logger.debug("getMyPlaces got cursor with " + cursor.getCount() + " rows");

        List<PlaceTO> places = new ArrayList<PlaceTO>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            places.add(PlacesDbHelper.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return places;
    }

    /**
     * Returns null when no row has this id. There is no delflag condition, so soft-deleted places
     * are returned as well.
     */
    public PlaceTO getPlaceById(long id) {
        String sql = "select " + getPlaceColumns("p") +
                " from places as p where p.id = " + id;
        Cursor cursor = db.rawQuery(sql, null);
        PlaceTO place = null;
        if (cursor.moveToFirst()) {
            place = PlacesDbHelper.fromCursor(cursor);
        }
        cursor.close();
        return place;
    }


    /**
     * Joins COLUMNS_ALL with commas. For example, alias "p" gives "p.id,p.type,...,p.delflag", and
     * a null alias gives bare column names.
     */
    private String getPlaceColumns(String alias) {
        StringBuilder sb = new StringBuilder();
        for (String column : COLUMNS_ALL) {
            if (sb.length() > 0) sb.append(",");
            if (alias != null) {
                sb.append(alias);
                sb.append(".");
            }
            sb.append(column);
        }
        return sb.toString();
    }

    /**
     * Makes each space-separated word an FTS prefix term, so "nove mes" becomes "nove* mes*".
     * trim() drops the space after the last term, and empty input is returned unchanged.
     */
    private String appendWildcard(String searchName) {
        if (TextUtils.isEmpty(searchName)) return searchName;

        StringBuilder sb = new StringBuilder();
        String[] parts = TextUtils.split(searchName, " ");
        for (String str : parts) {
            sb.append(str);
            sb.append("*");
            sb.append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Adds one to usedCount and stamps usedTime with the current local time in DATEFORMAT_ISO.
     * This moves the place up in the usage-ordered lists.
     */
    public void logPlaceUsed(long placeId) {
        String sql = "update places set usedCount = usedCount+1, usedTime = ? where id = ?";
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT_ISO);
        db.execSQL(sql, new Object[]{sdf.format(new Date()), placeId});
    }

    /**
     * Also forces the type to MYPLACE, so giving a place an order is what puts it into
     * getMyPlaces.
     */
    public void updateMyPlaceOrder(long id, int order) {
        ContentValues values = new ContentValues();
        values.put("type", PlaceTO.PlaceType.MYPLACE.name());
        values.put("myPlacesOrder", order);
        db.update("places", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Turns every MYPLACE row into SAVED and leaves myPlacesOrder untouched. updateMyPlaceOrder
     * calls then re-promote the wanted rows.
     */
    public void resetPlacesState() {
        ContentValues values = new ContentValues();
        values.put("type", PlaceTO.PlaceType.SAVED.name());
        db.update("places", values, "type = ?", new String[]{PlaceTO.PlaceType.MYPLACE.name()});
    }

    public void updatePlace(PlaceTO place) {
        ContentValues values = new ContentValues();
        setContentValues(values, place);
        // This replaces the order written by setContentValues with the current milliseconds. That
        // value is far above the 0-based indexes from updateMyPlaceOrder, so an updated place
        // sorts last among MyPlaces.
        values.put("myPlacesOrder", System.currentTimeMillis()); // make MyPlaces order
        db.update("places", values, "id = ?", new String[]{String.valueOf(place.id)});
    }

    public void updatePlaceType(long id, PlaceTO.PlaceType type) {
        ContentValues values = new ContentValues();
        values.put("type", type.name());
        db.update("places", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The row and its index entry stay in place. searchPlaces, getMostPopularPlaces and
     * getMyPlaces skip rows whose delflag is 1.
     */
    public void updateDelFlag(long id, boolean delFlag) {
        ContentValues values = new ContentValues();
        values.put("delflag", delFlag ? 1 : 0);
        db.update("places", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Copies every stored field except id and usedTime. A missing location writes GEO_NOVALUE to
     * latitude, longitude and elevation. A location without elevation writes it to elevation only.
     * firstLetter is the first character of searchName, or null.
     */
    private void setContentValues(ContentValues values, PlaceTO place) {
        values.put("type", place.placeType.name());
        values.put("name", place.name);
        values.put("areaName", place.areaName);
        values.put("areaCode", place.areaCode);
        values.put("latitude", place.location != null ?
                place.location.getLat() : PlacesDao.GEO_NOVALUE);
        values.put("longitude", place.location != null ?
                place.location.getLon() : PlacesDao.GEO_NOVALUE);
        values.put("elevation", place.location != null &&
                place.location.hasElv() ?
                place.location.getElv() : PlacesDao.GEO_NOVALUE);
        values.put("searchName", place.searchName);
        values.put("firstLetter", place.searchName != null ?
                place.searchName.substring(0, 1) : null);
        values.put("xid", place.xid);
        values.put("usedCount", place.usedCount);
        values.put("timeZone", place.timeZone);
        values.put("myPlacesOrder", place.myPlacesOrder);
        values.put("delflag", place.delFlag ? 1 : 0);
    }

    /**
     * Inserts the place and writes the new row id back into the object. It then adds a places_fts
     * row keyed by place_id, which is the key searchPlaces joins on. insert returns -1 on failure,
     * and in that case place.id keeps its old value.
     */
    public void savePlace(PlaceTO place) {
        ContentValues values = new ContentValues();
        setContentValues(values, place);
        long id = db.insert("places", null, values);
        if (id != -1) {
            place.id = id;
        }
        ContentValues values2 = new ContentValues();
        values2.put("place_id", place.id);
        values2.put("name", place.name);
        values2.put("searchName", place.searchName);
        db.insert("places_fts", null, values2);
    }

    private PlaceTO cursorToPlaceTO(Cursor cursor) {
        PlaceTO place = new PlaceTO();
        place.id = cursor.getLong(cursor.getColumnIndex("id"));
        place.name = cursor.getString(cursor.getColumnIndex("name"));
        place.areaName = cursor.getString(cursor.getColumnIndex("areaName"));
        place.placeType = PlaceTO.PlaceType.valueOf(cursor.getString(cursor.getColumnIndex("type")));

        float lat = cursor.getFloat(cursor.getColumnIndex("latitude"));
        float lng = cursor.getFloat(cursor.getColumnIndex("longitude"));
        float elv = cursor.getFloat(cursor.getColumnIndex("elevation"));
        if (lat != GEO_NOVALUE && lng != GEO_NOVALUE) {
            place.location = new GeoPoint(lat, lng);
            if (elv != GEO_NOVALUE) {
                place.location = place.location.setElv((double) elv);
            }
        }

        place.searchName = cursor.getString(cursor.getColumnIndex("searchName"));

        place.xid = cursor.getString(cursor.getColumnIndex("xid"));
        place.usedCount = cursor.getInt(cursor.getColumnIndex("usedCount"));
        place.timeZone = cursor.getString(cursor.getColumnIndex("timeZone"));

        int offsetIdx = cursor.getColumnIndex("offsets");
        if (offsetIdx != -1) {
            List<PlaceTO.SubstringTO> substrings = new ArrayList<PlaceTO.SubstringTO>();
            String offsetsStr = cursor.getString(offsetIdx);
            // FTS offsets come in groups of four numbers; the third and fourth are offset and size
            String[] parts = offsetsStr.split(" ");
            for (int i = 0; i < parts.length; i += 4) {
                int offsetId = Integer.parseInt(parts[i + 2]);
                int offset = Integer.parseInt(parts[i + 3]);
                substrings.add(new PlaceTO.SubstringTO(offsetId, offset));
            }
            place.matchedSubstrings = substrings;
        }
        place.delFlag = cursor.getInt(cursor.getColumnIndex("delflag")) != 0;
        return place;
    }

    /**
     * Returns places whose latitude and longitude both lie inside the box, bounds included,
     * ordered by name. sw must hold the lower bounds and ne the upper ones, otherwise nothing
     * matches.
     */
    public List<PlaceTO> getPlacesInArea(GeoPoint sw, GeoPoint ne) {
        logger.debug("getPlacesInArea start, sw=" + sw + ", ne=" + ne);
        Cursor cursor = db.query("places", COLUMNS_ALL,
                "latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?",
                new String[]{String.valueOf(sw.getLat()), String.valueOf(ne.getLat()),
                        String.valueOf(sw.getLon()), String.valueOf(ne.getLon())}, null, null, "name");
        logger.debug("getPlacesInArea got cursor with " + cursor.getCount() + " rows");
        List<PlaceTO> places = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            places.add(PlacesDbHelper.fromCursor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return places;
    }


}//class
