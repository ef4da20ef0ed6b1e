package org.velrolia.klara.partners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.widget.C;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import de.pellatec.truth.Keys;
import de.pellatec.truth.external.GeoTruth;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.MainActivity;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.velrolia.stubs.BravoviaServer;
import org.velrolia.stubs.GeoTruthServer;

/**
 * The "bravovia" partner as the app switches it: the user's consent reaches the bravovia SDK (consent/update);
 * with location, consent, its percentage and the app in the foreground, PartnerManager activates it, which
 * initializes the SDK (its config fetched) and starts it (a ping recorded), and the GeoTruth adapter looks up the
 * postal code of the device's position through the signed API and keeps it in ghd; in the background it stops.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowGtConfig.class)
public class BravoviaPartnerTest {

    @Test
    public void consentedBravoviaStartsSdkAndGeoTruthCachesPostalCode() {
        ShadowGtConfig.config = GeoTruthServer.testConfig();
        Location brno = setFix(49.1951, 16.6068);
        ActivityController<MainActivity> main = start();
        EchoBravoviaPartner partner = bravovia();

        C.d().g(Collections.singleton("bravovia"), true);
        await(() -> recorded("/consent/update") && last("/consent/update").contains("\"granted\":true"));
        PartnerManager.instance.applyPartners();
        await(() -> partner.bravoviaStarted);
        await(() -> recorded("/record/ping"));
        String geohash = IconLayout.encodeGeohash(brno.getLatitude(), brno.getLongitude()).substring(0, 5);
        await(() -> "602 00".equals(postalCode(geohash)));
        assertTrue(GeoTruth.isRunning());

        main.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(partner.applied);
        await(() -> !GeoTruth.isRunning());
        main.destroy();
    }

    /** The app started as a launcher does, with remote config giving "bravovia" 100 %. */
    static ActivityController<MainActivity> start() {
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate;
        Map<String, Object> defaults = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> e : config.getAll().entrySet()) {
            defaults.put(e.getKey(), e.getValue().asString());
        }
        defaults.put("partner_bravovia_percentage", "100");
        Task<Void> set = config.setDefaultsAsync(defaults);
        await(set::isComplete);
        GlobApplication.configurePartners();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The device's last known fix, 20 m accurate, with location allowed. */
    static Location setFix(double lat, double lon) {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** The postal code GeoTruth keeps for the geohash, or null. */
    static String postalCode(String geohash) {
        if (Keys.database == null) {
            return null;
        }
        try (Cursor cursor = Keys.database.getOpenHelper().getReadableDatabase()
                .query("SELECT pc FROM ghd WHERE gh = ?", new Object[] {geohash})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The app's own "bravovia" partner. */
    static EchoBravoviaPartner bravovia() {
        for (Partner partner : PartnerManager.instance.partners) {
            if (partner instanceof EchoBravoviaPartner && ((EchoBravoviaPartner) partner).variant == 1) {
                return (EchoBravoviaPartner) partner;
            }
        }
        throw new AssertionError("no bravovia partner");
    }

    static boolean recorded(String path) {
        return last(path) != null;
    }

    static String last(String path) {
        List<String> records = BravoviaServer.records();
        synchronized (records) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).startsWith(path + " ")) {
                    return records.get(i);
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
