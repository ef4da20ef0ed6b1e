package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.stubs.ForecastServer;

/** Search and choose a place (J6): NewLocationActivity opened from the forecast screen's search item. */
@RunWith(AppTestRunner.class)
public class PlaceSearchTest {

    @Test
    public void typedNameListsSavedThenGazetteerPlacesAndTheChosenOneIsForecast() throws Exception {
        AppContext.getInstance().savePlace(place("Warsaw", 52.23, 21.01));
        MainActivity main = start();
        NewLocationActivity search = openSearch(main, R.id.search_item);

        type(search, "wa");
        // The device is in the US: AndroGeo's country-limited search names Washington; the saved Warsaw comes first.
        assertEquals(List.of("Warsaw", "Washington", search.getString(R.string.forceSearchAbroad)), await(search, 3));
        assertSame(PlaceTO.PlaceType.SAVED, search.resultsAdapter.items.get(0).placeType);

        click(search, 1);
        PlaceTO washington = choose(main, search, 1);
        assertEquals("America/New_York", washington.timeZone);
        assertTrue(main.currentTopView instanceof DetailedForecastTopView);
        float temperature = ForecastServer.temperature(washington.location.getLat(), washington.location.getLon(),
                washington.location.getElv(), System.currentTimeMillis() / 3600_000L * 3600_000L);
        assertEquals(AppContext.getInstance().state.unitTemperature.getValue(temperature).format(main),
                ((TextView) main.currentTopView.findViewById(R.id.temp_temperature)).getText().toString());
    }

    static PlaceTO place(String name, double lat, double lon) {
        PlaceTO place = new PlaceTO();
        place.name = name;
        place.xid = name;
        place.origin = PlaceTO.PlaceOrigin.OTHER;
        place.timeZone = "UTC";
        place.location = new GeoPoint(lat, lon, 100.0);
        return place;
    }

    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        return activity;
    }

    /** Taps the toolbar item and starts the screen that it asks for. */
    static NewLocationActivity openSearch(MainActivity main, int itemId) {
        main.currentTopView.toolbar.getMenu().performIdentifierAction(itemId, 0);
        Intent intent = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NewLocationActivity.class, intent).setup().get();
    }

    static void type(NewLocationActivity search, String text) {
        search.placeInput.setText(text);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Waits until the list has the number of rows; returns their names. */
    static List<String> await(NewLocationActivity search, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && search.resultsAdapter.getItemCount() != rows; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> names = new ArrayList<>();
        for (PlaceTO place : search.resultsAdapter.items) {
            names.add(place.name);
        }
        return names;
    }

    static RecyclerView.ViewHolder row(NewLocationActivity search, int position) {
        RecyclerView results = search.findViewById(R.id.results);
        results.measure(0, 0);
        results.layout(0, 0, 480, 2000);
        return results.findViewHolderForAdapterPosition(position);
    }

    static void click(NewLocationActivity search, int position) {
        row(search, position).itemView.performClick();
    }

    /** Hands the finished search's result to the main screen, as Android does, and waits for the place. */
    static PlaceTO choose(MainActivity main, NewLocationActivity search, int requestCode) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        settle();
        return AppContext.getInstance().state.getSelectedPlace();
    }

    /** Runs the main looper until the main-activity request (on io threads) has reported back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
