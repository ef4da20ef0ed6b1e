package org.velrolia.klara.common;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a stored place's fields back to its row and marks it as used: usedCount grows by one and
 * usedTime becomes now, which orders the recent places.
 */
public final class UpdatePlaceTask implements PlaceQuery {
    /**
     * usedTime is text in year-first, zero-padded form, so sorting the text also sorts by time.
     */
    static final String DATEFORMAT_ISO = "yyyy-MM-dd HH:mm:ss";

    public final PlaceTO place;

    public UpdatePlaceTask(PlaceTO place) {
        this.place = place;
    }

    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        ContentValues values = new ContentValues();
        putPlace(values, place);
        helper.db.update("places", values, "id = ?", new String[]{String.valueOf(place.id)});
        helper.db.execSQL("update places set usedCount = usedCount+1, usedTime = ? where id = ?",
                new Object[]{new SimpleDateFormat(DATEFORMAT_ISO).format(new Date()), place.id});
        return null;
    }

    /**
     * The place's columns, without id, usedCount and usedTime. A missing coordinate is stored as
     * PlacesDbHelper.GEO_NOVALUE.
     */
    static void putPlace(ContentValues values, PlaceTO place) {
        values.put("type", place.placeType.name());
        values.put("name", place.name);
        values.put("areaName", place.areaName);
        values.put("areaCode", place.areaCode);
        values.put("latitude", place.location != null ? place.location.getLat() : PlacesDbHelper.GEO_NOVALUE);
        values.put("longitude", place.location != null ? place.location.getLon() : PlacesDbHelper.GEO_NOVALUE);
        values.put("elevation", place.location != null && place.location.hasElv() ? place.location.getElv() : PlacesDbHelper.GEO_NOVALUE);
        values.put("searchName", place.searchName);
        values.put("firstLetter", place.searchName != null ? place.searchName.substring(0, 1) : null);
        values.put("xid", place.xid);
        values.put("timeZone", place.timeZone);
        values.put("myPlacesOrder", place.myPlacesOrder);
        values.put("delflag", place.delFlag ? 1 : 0);
    }
}
