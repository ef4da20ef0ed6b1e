package org.velrolia.klara;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.app.V;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.stubs.Stubs;

/**
 * Locate me (follow-me selected): the device's fix, else the IP location, reverse geocoded by the providers of
 * geo_reverse_providers. The forecast is not asserted: the place is resolved and selected before it is fetched.
 */
@RunWith(AppTestRunner.class)
public class LocateMeTest {

    /**
     * The device has no location saved from an earlier fix. The app's statics outlive one test, so the
     * location provider's handle on the saved-location prefs is dropped as a new process would have it.
     */
    @Before
    public void clearSavedLocation() {
        appContext().getSharedPreferences("location", 0).edit().clear().commit();
        V.g_2 = null;
        setFix(null);
    }

    @After
    public void restartStubs() {
        Stubs.restart();
    }

    @Test
    public void fixOnDeviceNamesNearestPlace() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setFix(location(49.21, 16.59));

        assertEquals("Brno", startAndAwaitPlace("Brno").name);
    }

    @Test
    public void noFixTakesPlaceFromIp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The IP stand-in places 127.0.0.1 in Auckland.
        assertEquals("Auckland", startAndAwaitPlace("Auckland").name);
    }

    @Test
    public void secondProviderAnswersWhenFirstIsStopped() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setFix(location(35.70, 139.70));
        Map<String, String> defaults = setReverseProviders("VELROLIA_PELIAS,GOOGLE");
        Stubs.stop("1.pelias.example");
        try {
            PlaceTO place = startAndAwaitPlace("Tokyo");
            assertEquals("Tokyo", place.name);
            assertEquals("JP", place.countryCode);
        } finally {
            await(config().setDefaultsAsync(new HashMap<String, Object>(defaults)));
        }
    }

    /** The context that the app's location provider and permission checks use. */
    private static Context appContext() {
        return AppContext.getInstance().context;
    }

    /** A fused fix of the device, taken now. */
    public static Location location(double lat, double lon) {
        Location fix = new Location(LocationManager.FUSED_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The device's last known fix, or none. */
    private static void setFix(Location fix) {
        LocationManager locationManager = (LocationManager) appContext().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix);
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    private static FirebaseRemoteConfig config() {
        return (FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate;
    }

    /** Sets geo_reverse_providers among the other defaults; returns the defaults as they were. */
    private static Map<String, String> setReverseProviders(String providers) {
        Map<String, String> before = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> e : config().getAll().entrySet()) {
            before.put(e.getKey(), e.getValue().asString());
        }
        Map<String, Object> changed = new HashMap<>(before);
        changed.put("geo_reverse_providers", providers);
        await(config().setDefaultsAsync(changed));
        assertEquals(providers, config().getString("geo_reverse_providers"));
        return before;
    }

    private static void await(Task<?> task) {
        for (int i = 0; i < 100 && !task.isComplete(); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    /** Starts MainActivity as the launcher does and waits until the named place is selected. */
    private static PlaceTO startAndAwaitPlace(String name) {
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        PlaceTO place = null;
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            place = AppContext.getInstance().state.getSelectedPlace();
            if (place != null && name.equals(place.name)) {
                break;
            }
            sleep();
        }
        return place;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
