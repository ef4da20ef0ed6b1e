package org.velrolia.klara.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.velrolia.klara.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PlacesDbHelperTest {

    @Test
    public void upgradeFromVersion5DropsIncompletePlacesAndAddsDelflag() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("places-v5");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table places (id integer primary key autoincrement, type text, name text, areaName text, areaCode text, latitude real, longitude real, elevation real, searchName text, firstLetter text, xid text, usedCount integer, usedTime text, timeZone text, myPlacesOrder integer)");
        old.execSQL("create virtual table places_fts using fts3(place_id integer, name text, searchName text)");
        old.execSQL("insert into places (id, name, latitude, longitude, elevation, timeZone) values"
                + " (1, 'Praha', 50.08, 14.43, 200, 'Europe/Prague'), (2, 'Nowhere', -999, 14.4, 200, 'Europe/Prague'),"
                + " (3, null, 49.2, 16.6, 230, 'Europe/Prague'), (4, 'Brno', 49.2, 16.6, 230, null)");
        old.execSQL("insert into places_fts values (1, 'Praha', 'praha'), (2, 'Nowhere', 'nowhere'), (3, '', ''), (4, 'Brno', 'brno')");
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = new PlacesDbHelper(context, "places-v5", null, 8).getWritableDatabase();
        try (Cursor places = db.rawQuery("select id, delflag from places", null)) {
            assertEquals(1, places.getCount());
            places.moveToFirst();
            assertEquals(1, places.getInt(0));
            assertEquals(0, places.getInt(1));
        }
        try (Cursor fts = db.rawQuery("select place_id from places_fts where searchName match 'praha'", null)) {
            assertEquals(1, fts.getCount());
        }
        try (Cursor fts = db.rawQuery("select place_id from places_fts", null)) {
            assertEquals(1, fts.getCount());
        }
    }
}
