package org.velrolia.klara.common;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Inserts a new place (kind 1) into places and places_fts. On success the new row id is written
 * back into place.id.
 */
public final class SavePlaceTask implements PlaceQuery {
    public final PlaceTO place;
    public final int kind;

    public SavePlaceTask(PlaceTO place, int kind) {
        this.place = place;
        this.kind = kind;
    }

    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        ContentValues values = new ContentValues();
        UpdatePlaceTask.putPlace(values, place);
        values.put("usedCount", place.usedCount);
        values.put("usedTime", new SimpleDateFormat(UpdatePlaceTask.DATEFORMAT_ISO).format(new Date()));
        long id = helper.db.insert("places", null, values);
        if (id != -1) {
            place.id = id;
        }
        ContentValues ftsValues = new ContentValues();
        ftsValues.put("place_id", place.id);
        ftsValues.put("name", place.name);
        ftsValues.put("searchName", place.searchName);
        helper.db.insert("places_fts", null, ftsValues);
        return null;
    }
}
