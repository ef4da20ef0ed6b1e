package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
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
import org.velrolia.stubs.Stubs;

/** Search and choose a place: NewLocationActivity opened from the forecast screen's search item. */
@RunWith(AppTestRunner.class)
public class PlaceSearchTest {

    @Test
    public void typedNameListsSavedThenGazetteerPlacesAndTheChosenOneIsForecast() throws Exception {
        AppContext.getInstance().savePlace(place("Warsaw", 52.23, 21.01));
        AppContext.getInstance().savePlace(place("Žilina", 49.22, 18.74));
        MainActivity main = start();
        NewLocationActivity search = openSearch(main, R.id.search_item);

        // Accents are stripped from names and queries alike: ž is found by z.
        type(search, "zil");
        assertEquals("Žilina", await(search, "Žilina", search.getString(R.string.forceSearchAbroad)).get(0));
        type(search, "wa");
        // The device is in the US: AndroGeo's country-limited search names Washington; the saved Warsaw comes first.
        assertEquals(List.of("Warsaw", "Washington", search.getString(R.string.forceSearchAbroad)),
                await(search, "Warsaw", "Washington", search.getString(R.string.forceSearchAbroad)));
        assertSame(PlaceTO.PlaceType.SAVED, search.resultsAdapter.items.get(0).placeType);

        click(search, 1);
        PlaceTO washington = choose(main, search);
        assertEquals("America/New_York", washington.timeZone);
        assertTrue(main.currentTopView instanceof DetailedForecastTopView);
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L;
        String shown = ((TextView) main.currentTopView.findViewById(R.id.temp_temperature)).getText().toString();
        if (System.currentTimeMillis() - hour < 300_000 && !shown.equals(temperature(main, washington, hour))) {
            hour -= 3600_000L; // shown in the last hour, should the test have crossed a whole hour
        }
        assertEquals(temperature(main, washington, hour), shown);
    }

    @Test
    public void emptyQueryListsSavedPlacesAndSwipingRemovesOnlySavedOnes() throws Exception {
        AppContext.getInstance().savePlace(place("Oslo", 59.91, 10.75));
        MainActivity main = start();
        NewLocationActivity search = openSearch(main, R.id.search_item);
        String here = search.getString(R.string.place_dialog_actualLocation);
        assertEquals(List.of(here, "Oslo"), await(search, here, "Oslo"));

        SwipeToDeleteCallback swipe = new SwipeToDeleteCallback(search);
        swipe.onSwiped(row(search, 1), ItemTouchHelper.START);
        swipe.onSwiped(row(search, 0), ItemTouchHelper.START);
        assertEquals(List.of(here), await(search, here));
        assertEquals(List.of(), AppContext.getInstance().repository.execute(new ResultHandler(1)));
    }

    @Test
    public void searchAbroadAsksTheConfiguredProvidersInTurn() throws Exception {
        MainActivity main = start();
        NewLocationActivity search = openSearch(main, R.id.search_item);
        type(search, "war");
        // Nothing in the device's country: the list offers only the search abroad.
        String abroad = search.getString(R.string.forceSearchAbroad);
        assertEquals(List.of(abroad), await(search, abroad));

        ((SearchAbroadViewHolder) row(search, 0)).searchButton.performClick();
        assertEquals(List.of("Warsaw"), await(search, "Warsaw"));
        assertSame(PlaceTO.PlaceOrigin.SEZNAM, search.resultsAdapter.items.get(0).origin);

        // With Seznam and Pelias down, the last configured provider answers: Google, whose places have no position
        // until chosen.
        Stubs.stop("api.mapy.cz");
        Stubs.stop("1.pelias.example");
        try {
            type(search, "bra");
            assertEquals(List.of("Bratislava"), await(search, "Bratislava"));
            assertSame(PlaceTO.PlaceOrigin.GOOGLE, search.resultsAdapter.items.get(0).origin);
            click(search, 0);
            PlaceTO bratislava = choose(main, search);
            assertEquals("Bratislava", bratislava.name);
            assertEquals(48.1486, bratislava.location.getLat(), 1e-6);
            assertEquals("Europe/Bratislava", bratislava.timeZone);
        } finally {
            Stubs.restart();
        }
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

    /** Waits until the list shows the rows named; returns the names of the rows shown. */
    static List<String> await(NewLocationActivity search, String... rows) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 200 && !names.equals(List.of(rows)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            names.clear();
            for (PlaceTO place : search.resultsAdapter.items) {
                names.add(place.name);
            }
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
    static PlaceTO choose(MainActivity main, NewLocationActivity search) throws InterruptedException {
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

    private static String temperature(MainActivity main, PlaceTO place, long hour) {
        float value = ForecastServer.temperature(place.location.getLat(), place.location.getLon(), place.location.getElv(), hour);
        return AppContext.getInstance().state.unitTemperature.getValue(value).format(main);
    }
}
