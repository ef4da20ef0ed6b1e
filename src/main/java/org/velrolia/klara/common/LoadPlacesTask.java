package org.velrolia.klara.common;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 loads the My Places list. Kind 5 is the tracking listener of the echo partner. Kind 6
 * formats humidity labels of the pressure chart.
 */
public final class LoadPlacesTask implements PlaceQuery, ValueFormatter, TrackingCallback {
    public final int kind;

    public LoadPlacesTask(int kind) {
        this.kind = kind;
    }

    /**
     * Places of type MYPLACE that are not deleted, in their My Places order.
     */
    @Override
    public Object loadPlaces(PlacesDbHelper helper) {
        Cursor cursor = helper.db.rawQuery("select " + PlacesDbHelper.selectColumns() + " from places as p where p.delflag=0 and p.type = ? order by p.myPlacesOrder asc",
                new String[]{PlaceTO.PlaceType.MYPLACE.name()});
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
     * Humidity is a fraction: 0.65 gives "65%".
     */
    @Override
    public String formatValue(float value) {
        return Math.round(value * 100) + "%";
    }
}
