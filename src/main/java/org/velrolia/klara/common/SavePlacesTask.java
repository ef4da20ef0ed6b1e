package org.velrolia.klara.common;

import android.content.ContentValues;

import java.util.List;

/**
 * Stores the My Places list: every MYPLACE row becomes SAVED, then the places of the list become
 * MYPLACE with order 0, 1, 2... by list position.
 */
public final class SavePlacesTask implements PlaceQuery {
    public final List<PlaceTO> places;

    public SavePlacesTask(List<PlaceTO> places) {
        this.places = places;
    }

    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        ContentValues reset = new ContentValues();
        reset.put("type", PlaceTO.PlaceType.SAVED.name());
        helper.db.update("places", reset, "type = ?", new String[]{PlaceTO.PlaceType.MYPLACE.name()});
        int order = 0;
        for (PlaceTO place : places) {
            ContentValues values = new ContentValues();
            values.put("type", PlaceTO.PlaceType.MYPLACE.name());
            values.put("myPlacesOrder", order);
            helper.db.update("places", values, "id = ?", new String[]{String.valueOf(place.id)});
            place.myPlacesOrder = order++;
        }
        return null;
    }
}
