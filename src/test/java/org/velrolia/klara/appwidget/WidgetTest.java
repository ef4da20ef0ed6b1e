package org.velrolia.klara.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.LocateMeTest;
import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.MeteogramParameter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.stubs.ForecastServer;

/**
 * Home-screen widgets with Robolectric's AppWidgetManager as the launcher: add and render, taps,
 * per-widget settings, follow-me and delete.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<UUID> seen = new HashSet<>();
    private final ShadowAppWidgetManager host = Shadows.shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Android names the app's process after its package where the manifest names none; Robolectric leaves the
     * name out, so WorkManager took the test for a secondary process and ran no work. It starts again here as in
     * the app's own process, its workers on the main looper that the test turns: Robolectric's launcher applies
     * a widget's views (and starts its RemoteViewsService) where they are set, and a launcher does that on its
     * main thread. The device's network is validated, as WorkManager wants it for work that needs a network.
     */
    @Before
    public void startWorkManager() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().setExecutor(new Handler(Looper.getMainLooper())::post).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    @Test
    public void addingA4x2AndA2x1WidgetRendersEachPlacesForecast() throws Exception {
        int large = addWidget(WidgetType.W4x2, "Den", "Denver");
        int small = addWidget(WidgetType.W2x1, "Chi", "Chicago");

        for (int id : new int[]{large, small}) {
            WidgetConfig config = config(id);
            assertTrue(config.getPlace().id > 0);
            for (ChartType type : ChartType.values()) {
                assertEquals(320, ImageIO.read(png(id, type)).getWidth());
            }
            // The launcher's stack shows the images that the widget's RemoteViewsService serves through the FileProvider.
            assertNotNull(host.getViewFor(id).findViewById(R.id.stack_view));
            RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackWidgetService.class).onGetViewFactory(new Intent()
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE", config.getWidgetType().name()));
            factory.onCreate();
            factory.onDataSetChanged();
            ImageView chart = factory.getViewAt(ChartType.WIND.ordinal()).apply(app, null).findViewById(R.id.widgetImageView);
            assertEquals(320, chart.getDrawable().getIntrinsicWidth());
            PlaceTO place = config.getPlace();
            ForecastData forecast = ForecastCache.getInstance().getForecast(place.id);
            assertEquals(ForecastServer.temperature(place.location.getLat(), place.location.getLon(), place.location.getElv(),
                    forecast.getRealForecastStartTime().getTime()), forecast.getParameterValues().get(MeteogramParameter.TEMPERATURE)[0], 0.01);
        }
        assertEquals(WidgetType.W4x2, config(large).getWidgetType());
        assertEquals(100, config(large).getWidgetZoom());
        assertEquals(WidgetType.W2x1, config(small).getWidgetType());
        assertEquals(75, config(small).getWidgetZoom());
        assertEquals("Denver", config(large).getPlace().name);
        assertEquals("Chicago", config(small).getPlace().name);
    }

    @Test
    public void chartTypeTapCyclesAndKeepsTheType() throws Exception {
        int id = addWidget(WidgetType.W4x2, "Den", "Denver");
        for (ChartType expected : new ChartType[]{ChartType.WIND, ChartType.CLOUD, ChartType.EXT, ChartType.TEMP, ChartType.WIND}) {
            tap(id, "CHANGE_CHART_TYPE");
            assertEquals(expected, config(id).getChartType());
        }
    }

    @Test
    public void goToAppOpensTheMainScreenOnTheWidgetsPlace() throws Exception {
        int id = addWidget(WidgetType.W4x2, "Den", "Denver");
        tap(id, "CHANGE_CHART_TYPE");
        tap(id, "GO_TO_APP");

        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), open.getComponent());
        assertEquals("WIND", open.getStringExtra("klaraChartType"));
        Robolectric.buildActivity(MainActivity.class, open).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(config(id).getPlace().id, AppContext.getInstance().state.getSelectedPlace().id);
    }

    @Test
    public void changingTheStyleInWidgetSettingsRendersTheWidgetAgain() throws Exception {
        int id = addWidget(WidgetType.W4x2, "Den", "Denver");
        byte[] dark = Files.readAllBytes(png(id, ChartType.TEMP).toPath());
        tap(id, "GO_TO_SETTINGS");

        Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, WidgetSettingsActivity.class), settings.getComponent());
        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class, settings).setup().get();
        awaitRefresh(id);
        WidgetSettingsFragment fragment = (WidgetSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // A size typed without its second number is not applied, and the screen stays.
        assertTrue(((EditTextPreference) fragment.findPreference("ch_widget_force_size")).callChangeListener("4x"));
        ListPreference style = fragment.findPreference("list_widgetStyle");
        assertTrue(style.callChangeListener(WidgetStyle.light.name()));
        awaitRefresh(id);

        assertEquals(WidgetStyle.light, config(id).getWidgetStyle());
        assertFalse(Arrays.equals(dark, Files.readAllBytes(png(id, ChartType.TEMP).toPath())));
    }

    @Test
    public void followMeWidgetAsksForLocationPermissionThenFollowsTheDevicesLocation() throws Exception {
        int id = createWidget(WidgetType.W4x2);
        WidgetInitActivity search = choose(id, WidgetType.W4x2, "", app.getString(R.string.place_dialog_actualLocation));
        // Without location permission the widget's own consent screen opens; the place goes back once it is granted.
        ShadowActivity.IntentForResult consent = Shadows.shadowOf(search).getNextStartedActivityForResult();
        assertEquals(WidgetPermissionsActivity.class.getName(), consent.intent.getComponent().getClassName());
        assertFalse(search.isFinishing());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(search).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
        awaitRefresh(id);
        // The device has no fix yet: the place comes from the IP address (the IP stand-in puts 127.0.0.1 in Auckland).
        assertEquals("Auckland", config(id).getPlace().name);
        byte[] auckland = Files.readAllBytes(png(id, ChartType.TEMP).toPath());

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).simulateLocation(LocateMeTest.location(35.70, 139.70));
        awaitRefresh(id);
        assertEquals("Tokyo", config(id).getPlace().name);
        assertTrue(config(id).getPlace().isFollowMe());
        assertFalse(Arrays.equals(auckland, Files.readAllBytes(png(id, ChartType.TEMP).toPath())));
    }

    @Test
    public void deletingAWidgetRemovesItsConfig() throws Exception {
        int id = addWidget(WidgetType.W4x2, "Den", "Denver");
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(config(id));
    }

    /**
     * The launcher adds the widget and opens its configure activity, the search screen, where the query is typed
     * and the first row, the place named, is tapped (for an empty query: the current location); then the refresh
     * that the configuration queued is awaited.
     */
    private int addWidget(WidgetType type, String query, String name) throws Exception {
        int id = createWidget(type);
        WidgetInitActivity search = choose(id, type, query, name);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
        awaitRefresh(id);
        return id;
    }

    @SuppressWarnings("unchecked")
    private int createWidget(WidgetType type) throws Exception {
        int id = host.createWidget((Class<? extends AppWidgetProvider>) type.providerClass, type.loadingLayout);
        awaitRefresh(id);
        return id;
    }

    @SuppressWarnings("unchecked")
    private static WidgetInitActivity choose(int id, WidgetType type, String query, String name) throws Exception {
        WidgetInitActivity search = (WidgetInitActivity) Robolectric.buildActivity((Class<? extends Activity>) type.placeSelectClass,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        search.placeInput.setText(query);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && (search.resultsAdapter.items.isEmpty() || !name.equals(search.resultsAdapter.items.get(0).name)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        RecyclerView results = search.findViewById(R.id.results);
        results.measure(0, 0);
        results.layout(0, 0, 480, 2000);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        return search;
    }

    /** Waits until a refresh of the widget queued since the last wait has run. */
    private void awaitRefresh(int id) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RefreshWidgetsNow_" + id).get();
            boolean finished = true;
            boolean queuedSince = false;
            for (WorkInfo info : infos) {
                finished &= info.getState().isFinished();
                queuedSince |= !seen.contains(info.getId());
            }
            if (finished && queuedSince) {
                infos.forEach(info -> seen.add(info.getId()));
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("refresh of widget " + id + " not done");
    }

    /** A tap on the widget as the launcher sends it: the click template with the tapped area's fill-in. */
    private void tap(int id, String clickType) {
        app.sendBroadcast(new Intent("org.velrolia.klara.ACTION_WIDGET_CLICK").setClass(app, WidgetReceiver.class)
                .putExtra("org.velrolia.klara.EXTRA_WIDGET_ID", id)
                .putExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE", config(id).getWidgetType().name())
                .putExtra("org.velrolia.klara.EXTRA_CLICK_TYPE", clickType));
        ShadowLooper.idleMainLooper();
    }

    private WidgetConfig config(int id) {
        return new WidgetConfigStore(app).load(id);
    }

    private File png(int id, ChartType type) {
        return WidgetManager.get(app).widgetImageFile(id, type);
    }
}
