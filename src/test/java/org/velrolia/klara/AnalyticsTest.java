package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.view.GravityCompat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;

/**
 * Usage analytics: the user properties logged at the start, and a screen opened from the drawer logged as an event,
 * as Firebase Analytics' local measurement records them in its database.
 */
@RunWith(AppTestRunner.class)
@Config(application = AnalyticsTest.App.class)
public class AnalyticsTest {

    /** The app as a device starts it: the manifest's normal permissions granted, its own services bound for real. */
    public static class App extends GlobApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            System.setProperty("robolectric.bindRealServices", "true");
        }
    }

    @Test
    public void userPropertiesAndScreensAreLogged() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String property = "select value from user_attributes where name = ?";
        List<String> skin = new ArrayList<>();
        for (int i = 0; i < 200 && skin.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            skin = recorded(activity, property, "skin_name");
        }
        assertEquals(List.of(AppContext.getInstance().getAppState().getFace().getCode()), skin);
        assertEquals(List.of(AppContext.getInstance().getAppState().startupView.name()), recorded(activity, property, "init_page"));

        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ni_settings).performClick();
        ShadowLooper.idleMainLooper();
        if (activity.pendingDrawerItemId != null) {
            activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        }
        // The screen event, with its parameter among the event's data.
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            events = recorded(activity, "select data from raw_events");
            events.removeIf(data -> !data.contains("settings"));
        }
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("screen"));
    }

    /** The column's values (blobs as ISO-8859-1 text) in Firebase Analytics' own database. */
    private static List<String> recorded(Context context, String sql, String... args) {
        List<String> values = new ArrayList<>();
        File file = context.getDatabasePath("google_app_measurement.db");
        if (!file.exists()) {
            return values;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getType(0) == Cursor.FIELD_TYPE_BLOB
                        ? new String(c.getBlob(0), StandardCharsets.ISO_8859_1) : c.getString(0));
            }
        }
        return values;
    }
}
