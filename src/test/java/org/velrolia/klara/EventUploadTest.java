package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.widget.C;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventApiTracker;
import org.velrolia.events.EventsRegistry;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.stubs.EventServer;

/**
 * The event API partner: with "eventapi" on, events are queued and UploadWorker sends them to the event
 * API's replacement, which stores them.
 */
@RunWith(AppTestRunner.class)
public class EventUploadTest {

    private ActivityController<MainActivity> main;

    /** The app leaves the foreground, as the process lifecycle outlives one test. */
    @After
    public void close() {
        main.close();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The device is online on a validated network, as WorkManager's network constraint asks (Robolectric's default
     * network is neither connected nor validated).
     */
    @Before
    public void online() {
        EventServer.received().clear();
        RainWarningTest.validatedNetwork();
    }

    @Test
    public void appOpenAndForegroundLocationReachTheEventApi() throws Exception {
        MainActivity activity = startWithEventApi();
        assertEquals(List.of("APP_OPEN"), awaitReceived(1));

        // Location is allowed now and the device has a fix; the user refreshes the forecast for where they are.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, LocateMeTest.location(59.33, 18.07));
        activity.currentTopView.toolbar.getMenu().performIdentifierAction(R.id.toolbar_refresh_forecst, 0);

        assertEquals(List.of("APP_OPEN", "LOCATION_FOREGROUND"), awaitReceived(2));
        assertTrue(EventServer.received().get(1).contains("\"latitude\":59.33"));
    }

    @Test
    public void malformedBatchAnswered400IsDropped() throws Exception {
        startWithEventApi();
        awaitReceived(1);
        EventApiTracker tracker = (EventApiTracker) EventsRegistry.getCurrent();
        tracker.post(CommonEvents.LOCATION_BACKGROUND, LocateMeTest.location(95.0, 18.07));
        awaitUploads(2);
        assertTrue(tracker.pending.isEmpty());
        assertEquals(List.of("APP_OPEN"), awaitReceived(1));
        EventsRegistry.getCurrent().post(CommonEvents.LOCATION_BACKGROUND, LocateMeTest.location(59.33, 18.07));

        assertEquals(List.of("APP_OPEN", "LOCATION_BACKGROUND"), awaitReceived(2));
    }

    /** Remote config gives "eventapi" 100 % and the user has granted it; then the app comes to the foreground. */
    private MainActivity startWithEventApi() throws Exception {
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate;
        Map<String, Object> defaults = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> e : config.getAll().entrySet()) {
            defaults.put(e.getKey(), e.getValue().asString());
        }
        defaults.put("partner_eventapi_percentage", "100");
        Task<Void> set = config.setDefaultsAsync(defaults);
        for (int i = 0; i < 100 && !set.isComplete(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        GlobApplication.configurePartners();
        C.d().g(Collections.singleton("eventapi"), true);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return main.get();
    }

    /** Waits until count uploads have been queued and all have run. */
    private static void awaitUploads(int count) throws Exception {
        for (int i = 0; i < 300; i++) {
            List<WorkInfo> uploads = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("events-upload").get();
            boolean finished = uploads.size() >= count;
            for (WorkInfo work : uploads) {
                finished &= work.getState().isFinished();
            }
            if (finished) {
                return;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The names of the events the event API has stored, once there are at least count (or after 15 s). */
    private static List<String> awaitReceived(int count) throws InterruptedException {
        for (int i = 0; i < 300 && EventServer.received().size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> names = new ArrayList<>();
        for (String event : EventServer.received()) {
            names.add(event.replaceAll(".*\"name\":\"([A-Z_]+)\".*", "$1"));
        }
        return names;
    }
}
