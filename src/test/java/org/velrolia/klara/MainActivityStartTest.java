package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.topviews.DetailedForecastTopView;
import org.velrolia.lib.PermissionsActivity;

@RunWith(AppTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstStartShowsDrawerWithStartupViewThenAsksForConsent() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The consent screen opens when the main-location request (on io threads) has reported back.
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.drawer) instanceof DrawerLayout);
        // The layouts are inflated through the compat view factory.
        assertTrue(activity.findViewById(R.id.ni_my_places) instanceof AppCompatTextView);
        ViewGroup mainContent = activity.findViewById(R.id.mainContent);
        assertTrue(mainContent.getChildAt(mainContent.getChildCount() - 1) instanceof DetailedForecastTopView);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
    }
}
