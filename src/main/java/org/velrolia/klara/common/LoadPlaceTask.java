package org.velrolia.klara.common;

import android.database.Cursor;

/**
 * Loads one place by id (kind 0). Gives null when no row has the id.
 */
public final class LoadPlaceTask implements PlaceQuery {
    public final long placeId;
    public final int kind;

    public LoadPlaceTask(long placeId, int kind) {
        this.placeId = placeId;
        this.kind = kind;
    }

    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        Cursor cursor = helper.db.rawQuery("select " + PlacesDbHelper.selectColumns() + " from places as p where p.id = ?",
                new String[]{String.valueOf(placeId)});
        PlaceTO place = null;
        if (cursor.moveToFirst()) {
            place = PlacesDbHelper.fromCursor(cursor);
        }
        cursor.close();
        return place;
    }
}
