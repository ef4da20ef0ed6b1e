package org.velrolia.klara.partners;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.velrolia.klara.AppTestRunner;
import org.velrolia.klara.GlobApplication;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.velrolia.stubs.BravoviaServer;

/**
 * The "bravovia" partner as PartnerManager switches it: activate initializes the bravovia SDK (its config fetched)
 * and starts it (a ping recorded), onApply hands the consent on (consent/update), deactivate stops it.
 */
@RunWith(AppTestRunner.class)
public class BravoviaPartnerTest {

    @Test
    public void activateStartsSdkAndConsentReachesApi() {
        GlobApplication app = (GlobApplication) RuntimeEnvironment.getApplication();
        EchoBravoviaPartner partner = bravovia();

        partner.activate(app);
        await(() -> partner.bravoviaStarted);
        await(() -> recorded("/record/ping"));

        partner.onApply(app, true);
        await(() -> recorded("/consent/update") && last("/consent/update").contains("\"granted\":true"));

        partner.deactivate(app);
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
