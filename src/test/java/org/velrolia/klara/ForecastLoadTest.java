package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.klara.topviews.LoadingErrorTopView;
import org.velrolia.klara.topviews.LoadingTopView;
import org.velrolia.stubs.ForecastServer;
import org.velrolia.stubs.Stubs;

/** Loading and refreshing the selected place's forecast into the detailed forecast screen. */
@RunWith(AppTestRunner.class)
public class ForecastLoadTest {

    @After
    public void startForecastServers() {
        Stubs.restart();
    }

    @Test
    public void startWithSavedPlaceShowsItsForecastAndRefreshLoadsItAgain() throws Exception {
        PlaceTO tromso = place("Tromso", 69.65, 18.96, 10.0);
        AppContext.getInstance().savePlace(tromso);
        AppContext.getInstance().state.setSelectedPlace(tromso);
        MainActivity activity = start();

        assertTrue(activity.currentTopView instanceof DetailedForecastTopView);
        assertEquals(expectedTemperature(activity, tromso), shownTemperature(activity));
        ForecastData first = AppContext.getInstance().state.getCurrentPlaceForecastData();

        activity.currentTopView.toolbar.getMenu().performIdentifierAction(R.id.toolbar_refresh_forecst, 0);
        settle();
        assertNotSame(first, AppContext.getInstance().state.getCurrentPlaceForecastData());
        assertEquals(expectedTemperature(activity, tromso), shownTemperature(activity));

        PlaceTO singapore = place("Singapore", 1.35, 103.82, 15.0);
        AppContext.getInstance().savePlace(singapore);
        activity.selectPlace(singapore);
        settle();
        assertEquals(expectedTemperature(activity, singapore), shownTemperature(activity));
        assertNotEquals(expectedTemperature(activity, tromso), shownTemperature(activity));
    }

    @Test
    public void withForecastServerDownTheErrorScreenShowsAndItsRetryLoadsTheForecast() throws Exception {
        for (int i = 1; i <= 4; i++) {
            Stubs.stop("forecast" + i + ".example");
        }
        PlaceTO oslo = place("Oslo", 59.91, 10.75, 23.0);
        oslo.id = 99L;
        AppContext.getInstance().state.setSelectedPlace(oslo);
        MainActivity activity = start();

        assertNull(AppContext.getInstance().state.getCurrentPlaceForecastData());
        assertSame(activity.secondaryContentView, activity.contentSwitcher.getCurrentView());
        assertTrue(activity.secondaryContentView.getChildAt(0) instanceof LoadingErrorTopView);
        assertEquals("", shownTemperature(activity));

        Stubs.restart();
        activity.secondaryContentView.findViewById(R.id.buttonRetry).performClick();
        assertTrue(activity.secondaryContentView.getChildAt(0) instanceof LoadingTopView);
        settle();
        assertSame(activity.mainContentView, activity.contentSwitcher.getCurrentView());
        assertEquals(expectedTemperature(activity, oslo), shownTemperature(activity));
    }

    private static PlaceTO place(String name, double lat, double lon, double elv) {
        PlaceTO place = new PlaceTO();
        place.name = name;
        place.xid = name;
        place.origin = PlaceTO.PlaceOrigin.OTHER;
        place.timeZone = "UTC";
        place.location = new GeoPoint(lat, lon, elv);
        return place;
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the main-activity request (on io threads) has reported back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String shownTemperature(MainActivity activity) {
        return ((TextView) activity.currentTopView.findViewById(R.id.temp_temperature)).getText().toString();
    }

    /** The temperature that the forecast server computes for the place at the current hour, in the app's unit. */
    private static String expectedTemperature(MainActivity activity, PlaceTO place) {
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L;
        String expected = temperatureAt(activity, place, hour);
        // Shown in the last hour, should the test have crossed a whole hour.
        if (System.currentTimeMillis() - hour < 300_000 && !expected.equals(shownTemperature(activity))) {
            expected = temperatureAt(activity, place, hour - 3600_000L);
        }
        return expected;
    }

    private static String temperatureAt(MainActivity activity, PlaceTO place, long hour) {
        float value = ForecastServer.temperature(place.location.getLat(), place.location.getLon(), place.location.getElv(), hour);
        return AppContext.getInstance().state.unitTemperature.getValue(value).format(activity);
    }
}
