package org.velrolia.klara.common;

import android.content.ContentValues;

/**
 * Soft delete (kind 0): the row stays and delflag takes the place's delFlag, which hides it from
 * the delflag=0 queries.
 */
public final class DeletePlaceCommand implements PlaceQuery {
    public final PlaceTO place;
    public final int kind;

    public DeletePlaceCommand(PlaceTO place, int kind) {
        this.place = place;
        this.kind = kind;
    }

    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        ContentValues values = new ContentValues();
        values.put("delflag", place.delFlag ? 1 : 0);
        helper.db.update("places", values, "id = ?", new String[]{String.valueOf(place.id)});
        return null;
    }
}
