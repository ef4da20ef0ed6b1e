package org.velrolia.klara.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import de.pellatec.truth.Keys;
import de.pellatec.truth.external.GeoTruth;

import org.velrolia.klara.common.IconLayout;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.velrolia.stubs.BravoviaServer;
import org.velrolia.stubs.GeoTruthServer;

/**
 * The "bravovia" partner as PartnerManager switches it: activate initializes the bravovia SDK (its config fetched)
 * and starts it (a ping recorded), onApply hands the consent on (consent/update), and with it the GeoTruth
 * adapter looks up the postal code of the device's position through the signed API and keeps it in ghd;
 * deactivate stops it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowGtConfig.class)
public class BravoviaPartnerTest {

    @Test
    public void activateStartsSdkAndGeoTruthCachesPostalCode() {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        ShadowGtConfig.config = GeoTruthServer.testConfig();
        Location brno = setFix(49.1951, 16.6068);
        EchoBravoviaPartner partner = bravovia();

        partner.activate(app);
        await(() -> partner.bravoviaStarted);
        await(() -> recorded("/record/ping"));

        partner.onApply(app, true);
        await(() -> recorded("/consent/update") && last("/consent/update").contains("\"granted\":true"));
        String geohash = IconLayout.encodeGeohash(brno.getLatitude(), brno.getLongitude()).substring(0, 5);
        await(() -> "602 00".equals(postalCode(geohash)));
        assertTrue(GeoTruth.isRunning());

        partner.deactivate(app);
        await(() -> !GeoTruth.isRunning());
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
