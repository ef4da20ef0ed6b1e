package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.klara.topviews.LongTermListView;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.stubs.ForecastServer;

/** The settings screen, opened from the drawer, and the diagnostics log it turns on. Locale en-IE:
 * the defaults are °C, m/s and 24 hours. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "en-rIE")
public class SettingsTest {

    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        main.pause().stop().destroy();
    }

    @Test
    public void changedSettingsShowOnTheForecastScreenAndSurviveARestart() throws Exception {
        PlaceTO place = place("Singapore", 1.35, 103.82, 15.0);
        AppContext.getInstance().savePlace(place);
        AppContext.getInstance().state.setSelectedPlace(place);
        MainActivity activity = start();
        assertTrue(shown(activity, R.id.temp_temperature).endsWith(" °C"));

        ActivityController<SettingsActivity> settings = openSettings(activity);
        choose(settings, "list_unit_temp", "DEGREES_FAHRENHEIT");
        choose(settings, "list_unit_windspeed", "KMH");
        choose(settings, "list_time", "H12");
        choose(settings, "list_startupView", "longTerm");
        // The consent item opens the consent screen.
        fragment(settings).findPreference("consent").performClick();
        assertEquals(PermissionsActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        close(settings);

        // Back on the forecast: the temperature in °F, the wind in km/h, a later hour picked on the slider in 12 hours.
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L;
        String shownTemperature = shown(activity, R.id.temp_temperature);
        if (System.currentTimeMillis() - hour < 300_000 && !shownTemperature.equals(fahrenheit(hour))) {
            hour -= 3600_000L; // shown in the last hour, should the test have crossed a whole hour
        }
        assertEquals(fahrenheit(hour), shownTemperature);
        assertTrue(shown(activity, R.id.windSpeed).endsWith(" km/h"));
        ((DetailedForecastTopView) activity.currentTopView).sliderLayout.listener.onProgressChanged(
                AppContext.getInstance().state.getCurrentPlaceForecastData().getCurrentTimeIndex() + 5, true);
        assertTrue(shown(activity, R.id.title_sub), shown(activity, R.id.title_sub).matches(".* \\d{1,2}:00 [AP]M"));

        // A new process: the settings are read back, and the app opens on the chosen start screen.
        main.pause().stop().destroy();
        AppContext.instance = new AppContext(RuntimeEnvironment.getApplication(), false);
        activity = start();
        assertTrue(activity.currentTopView instanceof LongTermListView);
        assertEquals("DEGREES_FAHRENHEIT H12 KMH", AppContext.getInstance().state.unitTemperature + " "
                + AppContext.getInstance().state.timeFormat + " " + AppContext.getInstance().state.unitWindSpeed);
    }

    @Test
    public void diagnosticsSwitchedOnInSettingsWriteTheAppsLogLinesToTheLogFile() throws Exception {
        File log = new File(AppContext.getInstance().context.getFilesDir(), "diagnostics/diagnostics.log");
        MainActivity activity = start();
        ActivityController<SettingsActivity> settings = openSettings(activity);
        CheckBoxPreference box = fragment(settings).findPreference("ch_enable_diagnostics");
        assertFalse(box.isChecked());
        // A start logs the widget refresh it schedules; with diagnostics off nothing is written.
        Thread.sleep(500);
        assertFalse(log.exists());

        // What the app holds only weakly, Android may drop at any time.
        System.gc();
        if (box.callChangeListener(true)) {
            box.setChecked(true);
        }
        close(settings);
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        String text = "";
        for (int i = 0; i < 60 && !text.contains("Scheduled widget update now for widgetId=-1"); i++) {
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, text.contains("|widget|Scheduled widget update now for widgetId=-1\n"));

        // The file keeps the last 2000 lines.
        for (int i = 1; i <= 2000; i++) {
            com.google.firebase.a.J("line %d", i);
        }
        for (int i = 0; i < 40 && !text.endsWith("|line 2000\n"); i++) {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        String[] lines = text.split("\n");
        assertEquals(2000, lines.length);
        assertTrue(lines[0].endsWith("|line 1"));
        assertTrue(lines[1999].endsWith("|line 2000"));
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

    private MainActivity start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** Drawer item Settings: the activity it starts, started in front of the paused main screen. */
    private ActivityController<SettingsActivity> openSettings(MainActivity activity) {
        activity.pendingDrawerItemId = R.id.ni_settings;
        activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static SettingsActivity.SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        return (SettingsActivity.SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** As the list's dialog does when the user picks an entry. */
    private static void choose(ActivityController<SettingsActivity> settings, String key, String value) {
        ListPreference list = fragment(settings).findPreference(key);
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
        assertEquals(list.getEntries()[list.findIndexOfValue(value)], list.getSummary());
    }

    /** Back from settings to the main screen. */
    private void close(ActivityController<SettingsActivity> settings) {
        settings.pause().stop().destroy();
        main.resume();
        ShadowLooper.idleMainLooper();
    }

    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.currentTopView.findViewById(id)).getText().toString();
    }

    private static String fahrenheit(long hour) {
        return Math.round(ForecastServer.temperature(1.35, 103.82, 15.0, hour) * 9 / 5 + 32) + " °F";
    }
}
