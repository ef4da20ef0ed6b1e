package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.view.GravityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;

/** Usage analytics: the user properties logged at the start, and a screen opened from the drawer logged as an event. */
@RunWith(AppTestRunner.class)
@Config(shadows = AnalyticsTest.Logged.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsTest {

    /** What the app hands to Firebase Analytics. */
    @Implements(value = FirebaseAnalytics.class, isInAndroidSdk = false)
    public static class Logged {
        static final List<String> events = new CopyOnWriteArrayList<>();
        static final Map<String, String> userProperties = new ConcurrentHashMap<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            events.add(name + ":" + params.getString("screen"));
        }

        @Implementation
        public void setUserProperty(String name, String value) {
            userProperties.put(name, value);
        }
    }

    @Test
    public void userPropertiesAndScreensAreLogged() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 200 && !Logged.userProperties.containsKey("skin_name"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(AppContext.getInstance().getAppState().getFace().getCode(), Logged.userProperties.get("skin_name"));
        assertEquals(AppContext.getInstance().getAppState().startupView.name(), Logged.userProperties.get("init_page"));

        Logged.events.clear();
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ni_settings).performClick();
        ShadowLooper.idleMainLooper();
        if (activity.pendingDrawerItemId != null) {
            activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        }
        ShadowLooper.idleMainLooper();
        assertTrue(Logged.events.toString(), Logged.events.contains(com.google.firebase.installations.remote.e.q(12) + ":settings"));
    }
}
