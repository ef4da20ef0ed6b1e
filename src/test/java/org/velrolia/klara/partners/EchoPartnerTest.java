package org.velrolia.klara.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.widget.w;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.valnetia.sdk.core.batch.BatchCsvExporter;
import com.valnetia.sdk.core.device.AppLifeCycleManager;
import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.persistence.database.LocationDatabase;

import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamLocationService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.velrolia.stubs.Stubs;
import org.velrolia.stubs.TelemetryServers;

/**
 * The "echo" partner: the valnetia location SDK, switched on and off as PartnerManager does.
 */
@RunWith(AppTestRunner.class)
public class EchoPartnerTest {

    @Before
    public void clearReceived() {
        File[] files = TelemetryServers.RECEIVED.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void activationRegistersDeviceAndTracks() throws Exception {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        Partner echo = partner("echo");

        echo.activate(app);

        JSONObject init = new JSONObject(await("init-1.json"));
        PreferenceStore store = (PreferenceStore) PreferenceStore.getInstance(app).delegate;
        assertEquals(store.getString2("device_id"), init.getString("device_id"));
        assertEquals("0.2.0", init.getString("sdk_version"));
        assertEquals("127.0.0.1", store.getString2("public_ip_"));
        assertTrue(store.getBoolean2("sdk_tracking"));
    }

    /**
     * A fix that the location helper sends becomes a stored event; the export uploads the stored
     * events as CSV and drops them once the back end has them, and keeps them when it refuses.
     */
    @Test
    public void storedFixesExportAsCsvAndStayWhenRefused() throws Exception {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        partner("echo").activate(app);
        await("init-1.json");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.21);
        fix.setLongitude(16.59);
        fix.setTime(System.currentTimeMillis());
        new w(app, 2).d(fix, 2, 5f, false, null);
        ShadowLooper.idleMainLooper();
        LocationDatabase database = LocationDatabase.getLocationInstance(app);
        assertEquals(1, database.getRowCount());

        Stubs.stop("api.telemetry-service.example");
        BatchCsvExporter.getInstance(app).exportBatch(database.getLocationList());
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, database.getRowCount());
        Stubs.restart();

        BatchCsvExporter.getInstance(app).exportBatch(database.getLocationList());
        String[] csv = await("upload-1.csv").split("\n");
        assertEquals(2, csv.length);
        List<String> header = Arrays.asList(csv[0].split(","));
        assertEquals("49.21", csv[1].split(",")[header.indexOf("latitude")]);
        assertEquals("16.59", csv[1].split(",")[header.indexOf("longitude")]);
        for (int i = 0; i < 40 && database.getRowCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(0, database.getRowCount());
    }

    /**
     * Tracking starts the location service; fixes of the device reach it through its GPS request
     * and become stored events; deactivation stops the service, and activating again tracks anew.
     */
    @Test
    public void trackingServiceStoresDeviceFixesUntilDeactivated() throws Exception {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        Partner echo = partner("echo");
        echo.activate(app);
        await("init-1.json");
        ServiceController<RoamLocationService> service = startLocationService(app);

        LocationManager manager = app.getSystemService(LocationManager.class);
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(manager).simulateLocation(movingFix(49.21 + i * 0.01));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(LocationDatabase.getLocationInstance(app).getRowCount() > 0);

        echo.deactivate(app);
        assertEquals(RoamLocationService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        echo.activate(app);
        startLocationService(app);
        Shadows.shadowOf(manager).simulateLocation(movingFix(49.31));
        ShadowLooper.idleMainLooper();
        JSONObject event = new JSONObject(LocationDatabase.getLocationInstance(app).getLocationList().get(0).getString("batch_json"));
        assertEquals(49.31, event.getDouble("latitude"), 1e-9);
    }

    /** A GPS fix of the device moving at 10 m/s. */
    private static Location movingFix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(16.59);
        fix.setAccuracy(5f);
        fix.setSpeed(10f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Coming to the foreground asks for one fix, sent as an event; a geofence dwell at a still
     * fix sends a stop.
     */
    @Test
    public void foregroundFixAndGeofenceDwellBecomeEvents() throws Exception {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        partner("echo").activate(app);
        await("init-1.json");
        LocationDatabase database = LocationDatabase.getLocationInstance(app);
        LocationManager manager = app.getSystemService(LocationManager.class);
        AppLifeCycleManager.instance.onStart(ProcessLifecycleOwner.get());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.21);
        fix.setLongitude(16.59);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        for (int i = 0; i < 2; i++) {
            Shadows.shadowOf(manager).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, database.getRowCount());

        Location still = new Location(fix);
        still.setLatitude(49.2101);
        Intent dwell = new Intent("dev.roam.sdk.RoamReceiver.GEOFENCE")
                .putExtra("com.google.android.location.intent.extra.transition", 4)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>())
                .putExtra("com.google.android.location.intent.extra.triggering_location", still);
        new SystemEventReceiver().onReceive(app, dwell);
        ShadowLooper.idleMainLooper();
        assertEquals(2, database.getRowCount());
        JSONObject stop = new JSONObject(database.getLocationList().get(0).getString("batch_json"));
        assertEquals(49.2101, stop.getDouble("latitude"), 1e-9);
    }

    /** A fix from a mock provider is refused: the app gets an error and nothing is stored. */
    @Test
    public void mockedFixIsRefusedWithAnError() throws Exception {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        partner("echo").activate(app);
        await("init-1.json");
        startLocationService(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(49.21);
        fix.setLongitude(16.59);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(true);
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(0, LocationDatabase.getLocationInstance(app).getRowCount());
        Intent report = Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.valnetia.android.RECEIVED".equals(intent.getAction())).findFirst().get();
        assertTrue(report.hasExtra("error"));
        assertEquals(null, report.getParcelableExtra("location"));
    }

    /** Creates the location service that tracking has started. */
    static ServiceController<RoamLocationService> startLocationService(GlobApplication app) {
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        while (!RoamLocationService.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(app).getNextStartedService();
        }
        return Robolectric.buildService(RoamLocationService.class, started).create().startCommand(0, 1);
    }

    static Partner partner(String name) {
        for (Partner partner : PartnerManager.instance.partners) {
            if (partner.name.equals(name)) {
                return partner;
            }
        }
        throw new AssertionError(name);
    }

    /** Idles the main looper until the telemetry stand-in has stored the file, and returns it. */
    static String await(String name) throws Exception {
        File file = new File(TelemetryServers.RECEIVED, name);
        for (int i = 0; i < 200 && !file.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
