package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.lib.ads.Ad;
import org.velrolia.lib.ads.AdActivity;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.stubs.AdsServer;

/**
 * In-house ads: the app fetches the ad service's list, downloads and unzips each ad, and on a later start
 * opens the first eligible ad by priority in AdActivity. The stand-in serves four ads; three carry rules that
 * can exclude them (an installed sister app, five starts to wait, a start date tomorrow).
 */
@RunWith(AppTestRunner.class)
public class InHouseAdsTest {

    @Test
    public void eligibleAdIsShownAndItsButtonSendsTheReaction() {
        Intent adIntent = startAndAwaitAd();
        assertEquals("sister-app", adIntent.getStringExtra("ad-id"));

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, adIntent).setup().get();
        ad.findViewById(R.id.btn1).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(Uri.parse("market://details?id=" + AdsServer.SISTER_APP), Shadows.shadowOf(ad).getNextStartedActivity().getData());
        for (int i = 0; i < 100 && !AdsServer.collected().contains("adReaction:positive:sister-app"); i++) {
            sleep();
        }
        assertTrue(AdsServer.collected(), AdsServer.collected().contains("adDisplayed:adDisplayed:sister-app\n"));
        assertTrue(AdsServer.collected(), AdsServer.collected().contains("adReaction:positive:sister-app\n"));
    }

    @Test
    public void adsExcludedByTheirRulesAreNotShown() {
        PackageInfo sister = new PackageInfo();
        sister.packageName = AdsServer.SISTER_APP;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sister);

        assertEquals("radar", startAndAwaitAd().getStringExtra("ad-id"));
    }

    /**
     * Starts the app with a saved place, waits for its forecast and for all ads to be unzipped, then starts it
     * again as a user coming back does; returns the AdActivity intent that the app started.
     */
    private static Intent startAndAwaitAd() {
        PlaceTO oslo = new PlaceTO();
        oslo.name = "Oslo";
        oslo.xid = "Oslo";
        oslo.origin = PlaceTO.PlaceOrigin.OTHER;
        oslo.timeZone = "Europe/Oslo";
        oslo.location = new GeoPoint(59.91, 10.75, 23.0);
        AppContext.getInstance().savePlace(oslo);
        AppContext.getInstance().state.setSelectedPlace(oslo);
        start();
        for (int i = 0; i < 300 && (PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null
                || AdManager.INSTANCE.config.getAds().stream().anyMatch(ad -> ad.getState() == Ad.AdState.DIRTY)
                || System.currentTimeMillis() - AdManager.INSTANCE.config.getShownTimestamp() < 1100); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        start();
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (AdActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("no ad shown");
    }

    private static void start() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ShadowLooper.idleMainLooper();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
