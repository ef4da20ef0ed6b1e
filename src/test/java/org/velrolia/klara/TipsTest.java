package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.topviews.DetailedForecastTopView;

/** First-run tips: shown one after another after the consent screen, and never again once seen. */
@RunWith(AppTestRunner.class)
public class TipsTest {

    @Test
    public void firstRunShowsTheTipsOneAfterAnotherAndNeverAgain() throws InterruptedException {
        ActivityController<MainActivity> main = start();
        // The first start asks for consent; refused location leads to the tips.
        ShadowActivity.IntentForResult consent = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).callOnActivityResult(consent.requestCode, 0, null);
        for (int tip : new int[]{R.string.tip_slider, R.string.tip_swipe, R.string.tip_search}) {
            assertEquals(main.get().getString(tip), shownTip(main.get()));
            assertNotNull(main.get().overlayView.findViewById(R.id.hand).getAnimation());
            tap(main.get());
        }
        assertNull(shownTip(main.get()));
        assertNull(main.get().tipsController);

        // A new process reads tipsSeen back from storage.
        main.pause().stop().destroy();
        AppContext.instance = new AppContext(RuntimeEnvironment.getApplication(), false);
        main = start();
        assertNull(shownTip(main.get()));
    }

    @Test
    public void theCompassTipShowsOnceOnTheWindPageAndBackClosesIt() throws InterruptedException {
        AppContext.getInstance().state.tipsSeen = true;
        MainActivity activity = start().get();
        DetailedForecastTopView top = (DetailedForecastTopView) activity.currentTopView;
        int wind = top.pager.getCurrentItem() + 1;
        top.pager.setCurrentItem(wind);
        assertEquals(activity.getString(R.string.tip_compas), shownTip(activity));
        activity.onBackPressed();
        assertNull(shownTip(activity));
        assertNull(activity.tipsController);
        top.pager.setCurrentItem(wind - 1);
        top.pager.setCurrentItem(wind);
        assertNull(shownTip(activity));
    }

    private static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Runs the main looper until the main-location request (on io threads) has reported back.
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The text of the tip on the overlay, or null when none shows. */
    private static String shownTip(MainActivity activity) {
        ViewGroup overlay = activity.overlayView;
        if (overlay.getChildCount() == 0) {
            return null;
        }
        ViewGroup tip = (ViewGroup) overlay.getChildAt(0);
        for (int i = 0; i < tip.getChildCount(); i++) {
            if (tip.getChildAt(i) instanceof TextView) {
                return ((TextView) tip.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static void tap(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
    }
}
