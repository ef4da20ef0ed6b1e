package org.velrolia.klara.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.location.Location;

import de.pellatec.truth.Keys;
import de.pellatec.truth.LocationForwarder;
import de.pellatec.truth.LocationProvider2;

import java.security.KeyPairGenerator;
import java.util.Base64;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.stubs.GeoTruthServer;
import org.velrolia.stubs.Stubs;

/**
 * The rules the bravovia job rests on: a failed initialize leaves the partner to try again on its next activate;
 * GeoTruth stores no postal code for a coarse fix, with the code's placeholder key, or when the API refuses a
 * request signed for another key.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowGtConfig.class)
public class BravoviaRulesTest {

    @After
    public void restartStubs() {
        Stubs.restart();
    }

    @Test
    public void failedInitializeIsRetriedOnNextActivate() {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        EchoBravoviaPartner partner = BravoviaPartnerTest.bravovia();
        Stubs.stop("api.service.example");

        partner.activate(app);
        BravoviaPartnerTest.await(() -> !partner.initializing);
        assertFalse(partner.bravoviaStarted);

        Stubs.restart();
        partner.activate(app);
        BravoviaPartnerTest.await(() -> partner.bravoviaStarted);
    }

    @Test
    public void geoTruthStoresNothingForCoarseFixOrWrongKey() throws Exception {
        Location brno = BravoviaPartnerTest.setFix(49.1951, 16.6068);
        String geohash = IconLayout.encodeGeohash(brno.getLatitude(), brno.getLongitude()).substring(0, 5);
        Location coarse = new Location(brno);
        coarse.setAccuracy(500);

        lookUp(GeoTruthServer.testConfig(), coarse);
        assertNull(BravoviaPartnerTest.postalCode(geohash));

        lookUp(null, brno);
        assertNull(BravoviaPartnerTest.postalCode(geohash));

        String otherKey = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        lookUp(GeoTruthServer.testConfig().replaceAll("\"publicKey\":\"[^\"]*\"", "\"publicKey\":\"" + otherKey + "\""), brno);
        assertNull(BravoviaPartnerTest.postalCode(geohash));

        lookUp(GeoTruthServer.testConfig(), brno);
        assertEquals("602 00", BravoviaPartnerTest.postalCode(geohash));
    }

    /** One lookup of the fix by the provider of the gt_config blob (null: the app's own), as a fresh install. */
    @SuppressWarnings("unchecked")
    private static void lookUp(String config, Location fix) throws InterruptedException {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("geo-truth", 0).edit().clear().commit();
        ShadowGtConfig.config = config;
        LocationProvider2 provider = Keys.createConfig(app);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (Function2<CoroutineScope, Continuation<? super Object>, Object>) (scope, continuation) ->
                        provider.process(fix, new LocationForwarder((Continuation<Object>) continuation)));
    }
}
