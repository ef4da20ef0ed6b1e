package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.stubs.NotificationServer;

/**
 * The rain-warning switch: tapping the drawer's rain row turns warnings off and on, as its subtitle shows
 * when the drawer opens again; with warnings on, the rain that the notification server computes for the
 * selected place is posted on the app's channel by the refresh that each app start runs.
 */
@RunWith(AppTestRunner.class)
public class RainWarningTest {

    @Test
    public void switchTurnsWarningsOffAndOnAndOnlyWarningsOnArePosted() throws Exception {
        AppContext.getInstance().state.setSelectedPlace(placeWithRainComing());
        validatedNetwork();
        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = Shadows.shadowOf(notificationManager);

        MainActivity activity = startAndAwaitRefresh();
        assertEquals(1, notifications.size());
        Notification warning = notifications.getAllNotifications().get(0);
        assertEquals(OperationType.OPERATION.name(), warning.getChannelId());
        assertTrue(warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Rain at Rainy from "));
        assertEquals("Warnings are on", openDrawer(activity));

        tapRainRow(activity);
        assertEquals("Warnings are off", openDrawer(activity));
        notificationManager.cancelAll();
        startAndAwaitRefresh();
        assertEquals(0, notifications.size());

        tapRainRow(activity);
        assertEquals("Warnings are on", openDrawer(activity));
        startAndAwaitRefresh();
        assertEquals(1, notifications.size());
    }

    /** A place where the forecast stand-in has rain coming within the hour after a dry hour, now and in a minute. */
    private static PlaceTO placeWithRainComing() {
        long now = System.currentTimeMillis();
        for (double lat = -50; lat < 60; lat += 2.5) {
            for (double lon = -170; lon < 170; lon += 5) {
                if (NotificationServer.rainStart(lat, lon, now, 60, 60) != null && NotificationServer.rainStart(lat, lon, now + 60_000, 60, 60) != null) {
                    PlaceTO place = new PlaceTO();
                    place.name = "Rainy";
                    place.xid = "Rainy";
                    place.origin = PlaceTO.PlaceOrigin.OTHER;
                    place.timeZone = "UTC";
                    place.location = new GeoPoint(lat, lon, 0.0);
                    AppContext.getInstance().savePlace(place);
                    return place;
                }
            }
        }
        throw new AssertionError("no rain coming anywhere");
    }

    /**
     * The device is online on a validated network, as WorkManager's network constraint asks (Robolectric's default
     * network is neither connected nor validated).
     */
    static void validatedNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Starts MainActivity as the launcher does and waits for the refresh that the start enqueues. */
    private static MainActivity startAndAwaitRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        WorkManager workManager = WorkManager.getInstance(activity);
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("RefreshWidgetsNow_all").get(5, TimeUnit.SECONDS);
            if (!infos.isEmpty() && infos.stream().allMatch(info -> info.getState().isFinished())) {
                break;
            }
            Thread.sleep(50);
        }
        return activity;
    }

    /** Opens the drawer; returns the rain row's subtitle. */
    private static String openDrawer(MainActivity activity) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.ni_rain_subtitle)).getText().toString();
    }

    /** Taps the rain row, which closes the drawer; it acts once the drawer is closed. */
    private static void tapRainRow(MainActivity activity) {
        activity.findViewById(R.id.ni_rain).performClick();
        // Robolectric draws no frames, so the drawer's closing slide is finished at once.
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
    }
}
