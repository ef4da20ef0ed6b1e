package org.velrolia.klara.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.velrolia.klara.partners.BravoviaPartnerTest.await;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.obrazo.sdk.CRMeasurementSDK;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.velrolia.stubs.ObrazoServer;
import org.velrolia.stubs.Stubs;

/**
 * The "obrazo" partner as PartnerManager switches it: activate starts measuring (a ping against the measurement
 * server, stored in pingdetailsreport and sent to the API, the round's completion tracked as obrazo_ok), each
 * round follows the last after the SDK's interval, deactivate stops it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ObraZoPartnerTest.TrackedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class ObraZoPartnerTest {

    /** The obrazo_ok events the app logs. */
    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class TrackedEvents {
        static final List<String> names = new CopyOnWriteArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            if (name.equals("obrazo_ok")) {
                names.add(name);
            }
        }
    }

    @Test
    public void activateMeasuresPingAndDeactivateStops() throws InterruptedException {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        ObraZoPartner partner = obrazo();
        int before = ObrazoServer.reports().size();
        TrackedEvents.names.clear();
        partner.activate(app);
        await(() -> ObrazoServer.reports().size() == before + 1 && TrackedEvents.names.size() == 1);
        assertTrue(ObrazoServer.reports().get(before).contains("\"measurementType\":\"PING\""));

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CRMeasurementSDK.INTERVAL_MS));
        await(() -> ObrazoServer.reports().size() == before + 2 && TrackedEvents.names.size() == 2);

        partner.deactivate(app);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * CRMeasurementSDK.INTERVAL_MS));
        Thread.sleep(1000);
        assertEquals(before + 2, ObrazoServer.reports().size());
    }

    /**
     * A report the API did not take stays in pingdetailsreport and goes with the next round's; a round whose pings
     * go unanswered stores and sends nothing; each round's completion is tracked either way.
     */
    @Test
    public void unsentReportsWaitForNextRound() throws InterruptedException {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        int before = ObrazoServer.reports().size();
        TrackedEvents.names.clear();
        try {
            Stubs.stop("api.obrazo.example");
            obrazo().activate(app);
            await(() -> TrackedEvents.names.size() == 1);
            assertEquals(before, ObrazoServer.reports().size());

            Stubs.restart();
            Stubs.stop("measurement.obrazo.example");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CRMeasurementSDK.INTERVAL_MS));
            await(() -> TrackedEvents.names.size() == 2);
            assertEquals(before, ObrazoServer.reports().size());

            Stubs.restart();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CRMeasurementSDK.INTERVAL_MS));
            await(() -> TrackedEvents.names.size() == 3);
            assertEquals(before + 2, ObrazoServer.reports().size());
        } finally {
            Stubs.restart();
            obrazo().deactivate(app);
        }
    }

    static ObraZoPartner obrazo() {
        for (Partner partner : PartnerManager.instance.partners) {
            if (partner instanceof ObraZoPartner) {
                return (ObraZoPartner) partner;
            }
        }
        throw new AssertionError("no obrazo partner");
    }
}
