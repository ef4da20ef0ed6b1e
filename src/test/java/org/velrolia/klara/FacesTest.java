package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Faces;

/** Faces and automatic dark mode: the face chosen in the drawer's Faces screen themes the main screen. */
@RunWith(AppTestRunner.class)
public class FacesTest {

    private static int requestCode;

    @Test
    public void eachChosenFaceThemesTheMainScreenAndSurvivesARestart() throws InterruptedException {
        ActivityController<MainActivity> main = start();
        for (Faces face : new Faces[]{Faces.DARTH, Faces.MINIMAL, Faces.SKY, Faces.SPRING}) {
            FacesActivity faces = openFaces(main.get());
            ListView list = faces.listView;
            list.performItemClick(list.getChildAt(face.ordinal()), face.ordinal(), face.ordinal());
            main = relaunchedMain(main, faces);
            assertEquals(face.name(), primaryColour(face), toolbarColour(main.get()));
        }
        // A new process reads the face back from storage.
        main.pause().stop().destroy();
        AppContext.instance = new AppContext(RuntimeEnvironment.getApplication(), false);
        assertEquals(primaryColour(Faces.SPRING), toolbarColour(start().get()));
    }

    @Test
    public void automaticDarkModeShowsTheDarkFaceOnlyInNightMode() throws InterruptedException {
        RuntimeEnvironment.setQualifiers("+night");
        // The setting, on by default, starts off here.
        AppContext.getInstance().state.automaticDarkMode = false;
        ActivityController<MainActivity> main = start();
        assertEquals(primaryColour(Faces.SKY), toolbarColour(main.get()));
        // The footer row toggles the checkbox, which stores the setting and relaunches the screen.
        FacesActivity faces = openFaces(main.get());
        ListView list = faces.listView;
        list.getChildAt(list.getCount() - 1).performClick();
        assertTrue(AppContext.getInstance().state.automaticDarkMode);
        main = relaunchedMain(main, faces);
        assertEquals(primaryColour(Faces.DARTH), toolbarColour(main.get()));
        assertEquals(Faces.SKY, AppContext.getInstance().state.getFace());
        RuntimeEnvironment.setQualifiers("+notnight");
        assertEquals(primaryColour(Faces.SKY), toolbarColour(start().get()));
        // Under the dark face the list has no footer with the switch.
        AppContext.getInstance().state.setFace(Faces.DARTH);
        faces = openFaces(start().get());
        assertEquals(Faces.values().length, faces.listView.getCount());
        assertNull(faces.findViewById(R.id.auto_theme_switch));
    }

    private static ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        settle();
        // The consent screen that the first start opens is left aside.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** The drawer's Faces item, as the user opens it; the screen it starts, laid out. */
    private static FacesActivity openFaces(MainActivity activity) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ni_faces).performClick();
        // The drawer's close animation does not run without frames: report the closed drawer as DrawerLayout does.
        activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        Intent intent = started.intent;
        assertEquals(FacesActivity.class.getName(), intent.getComponent().getClassName());
        FacesActivity faces = Robolectric.buildActivity(FacesActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return faces;
    }

    /**
     * The Faces screen relaunched itself with the new theme; back from the relaunched screen returns RESULT_OK
     * to the main screen, which restarts itself: the new main screen.
     */
    private static ActivityController<MainActivity> relaunchedMain(ActivityController<MainActivity> main, FacesActivity faces)
            throws InterruptedException {
        assertTrue(faces.isFinishing());
        FacesActivity relaunched = Robolectric.buildActivity(FacesActivity.class, shadowOf(faces).getNextStartedActivity()).setup().get();
        relaunched.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(relaunched.isFinishing());
        assertEquals(-1, shadowOf(relaunched).getResultCode());
        shadowOf(main.get()).callOnActivityResult(requestCode, shadowOf(relaunched).getResultCode(), null);
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class, restart).setup();
        settle();
        shadowOf(next.get()).clearNextStartedActivities();
        return next;
    }

    /** Runs the main looper until the main-location request (on io threads) has reported back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    private static int toolbarColour(MainActivity activity) {
        return ((ColorDrawable) activity.currentTopView.toolbar.getBackground()).getColor();
    }

    private static int primaryColour(Faces face) {
        TypedArray a = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), face.getThemeRes())
                .obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorPrimary});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
