package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.WeatherCondition;
import org.velrolia.klara.topviews.LongTermForecastTopView;
import org.velrolia.klara.topviews.LongTermListView;

/** The long-term forecast: the list and the chart, opened from the drawer for the selected place. */
@RunWith(AppTestRunner.class)
public class LongTermForecastTest {

    private static ActivityController<MainActivity> controller;

    /** The next test starts as a new process does: the activity gone, without this test's place and forecasts. */
    @After
    public void forgetProcessState() {
        controller.pause().stop().destroy();
        AppContext.instance = null;
        ForecastCache.instance = null;
    }


    @Test
    public void drawerItemLongTermShowsTheListOfDaysWithLongTermValues() throws Exception {
        MainActivity activity = startWith(place("Tokyo", 35.68, 139.69, 40.0, "Asia/Tokyo"));
        ForecastData forecast = AppContext.getInstance().state.getCurrentPlaceForecastData();
        assertNotNull(forecast);

        openFromDrawer(activity, R.id.ni_long_term_fc);

        assertTrue(activity.currentTopView instanceof LongTermListView);
        View list = ((LongTermListView) activity.currentTopView).elv;
        layOut(list);
        // The first day starts with the first long-term slot that ends at half the step or later in the place's day.
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        end.setTime(forecast.getLongTermForecastStartTime());
        int slot = 0;
        end.add(Calendar.HOUR_OF_DAY, forecast.getLongTermForecastStepHours());
        while (end.get(Calendar.HOUR_OF_DAY) < forecast.getLongTermForecastStepHours() / 2) {
            end.add(Calendar.HOUR_OF_DAY, forecast.getLongTermForecastStepHours());
            slot++;
        }
        assertEquals(dayName(activity, end), texts(list, R.id.lfc_date_day).get(0));
        List<String> temps = texts(list, R.id.lfc_temp);
        assertTrue(temps.size() > 1);
        for (int i = 0; i < temps.size(); i++) {
            assertEquals(temperature(activity, forecast.getLongTermParamValue(slot + i, MeteogramParameter.TEMPERATURE)), temps.get(i));
        }
        ImageView icon = list.findViewById(R.id.lfc_weather_icon);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void drawerItemChartShowsTheLongTermChartScreen() throws Exception {
        MainActivity activity = startWith(place("Oslo", 59.91, 10.75, 23.0, "Europe/Oslo"));
        ForecastData forecast = AppContext.getInstance().state.getCurrentPlaceForecastData();
        assertNotNull(forecast);

        openFromDrawer(activity, R.id.ni_detailed_chart_fc);

        assertTrue(activity.currentTopView instanceof LongTermForecastTopView);
        // The chart starts at the first long-term slot.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("Europe/Oslo"));
        start.setTime(forecast.getLongTermForecastStartTime());
        String subtitle = ((TextView) activity.currentTopView.findViewById(R.id.title_sub)).getText().toString();
        assertTrue(subtitle, subtitle.startsWith(dayName(activity, start) + " "));
        assertEquals(temperature(activity, forecast.getLongTermParamValue(0, MeteogramParameter.TEMPERATURE)),
                ((TextView) activity.currentTopView.findViewById(R.id.temp_temperature)).getText().toString());
        WeatherCondition condition = WeatherCondition.valueOf(forecast.getLongTermForecastWeatherIconNames()[0]);
        assertEquals(activity.getString(condition.labelRes),
                ((TextView) activity.currentTopView.findViewById(R.id.temp_rain_text)).getText().toString());
    }

    private static PlaceTO place(String name, double lat, double lon, double elv, String timeZone) {
        PlaceTO place = new PlaceTO();
        place.name = name;
        place.xid = name;
        place.origin = PlaceTO.PlaceOrigin.OTHER;
        place.timeZone = timeZone;
        place.location = new GeoPoint(lat, lon, elv);
        return place;
    }

    private static MainActivity startWith(PlaceTO place) throws InterruptedException {
        AppContext.getInstance().savePlace(place);
        AppContext.getInstance().state.setSelectedPlace(place);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the drawer, clicks the item and lets the drawer close, as the user does. */
    private static void openFromDrawer(MainActivity activity, int itemId) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
        if (activity.pendingDrawerItemId != null) {
            // The drawer's close animation does not run without frames: report the closed drawer as DrawerLayout does.
            activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        }
        ShadowLooper.idleMainLooper();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The texts of the views with the id, in the order the list shows them. */
    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private static String dayName(MainActivity activity, Calendar day) {
        return activity.getResources().getStringArray(R.array.days_of_week)[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String temperature(MainActivity activity, float value) {
        return AppContext.getInstance().state.unitTemperature.getValue(value).format(activity);
    }
}
