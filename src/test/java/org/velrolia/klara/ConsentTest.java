package org.velrolia.klara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.widget.C;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.lib.PermissionsActivity;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;

/**
 * The consent and location screen and the partner switching it leads to. Remote config gives
 * "eventapi" and "obrazo" 100 %, so both pass any install's cutoff; "obrazo" keeps the common rule (location,
 * consent, percentage, foreground), "eventapi" its own (consent and percentage).
 */
@RunWith(AppTestRunner.class)
public class ConsentTest {

    /** The activities a test opened; closed after it, as the app's process lifecycle outlives one test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeActivities() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void grantingLocationAndPartnersSwitchesThemOnUntilTheAppGoesToTheBackground() throws Exception {
        ActivityController<MainActivity> main = start();
        PermissionsActivity screen = openConsentScreen(main.get());
        assertEquals(screen.getString(R.string.cp_permissions_title), text(screen, R.id.header));

        screen.findViewById(R.id.go).performClick();
        answerLocationRequest(screen, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(screen.getString(R.string.cp_consent_header), text(screen, R.id.header));
        assertTrue(text(screen, R.id.message).contains(screen.getString(R.string.cp_partner_obrazo_name)));
        assertFalse(partner("obrazo").applied);

        screen.findViewById(R.id.go).performClick();
        assertTrue(screen.isFinishing());
        opened.remove(1).close();
        assertEquals("eventapi,obrazo", sortedGrants());
        assertTrue(partner("eventapi").applied);
        assertTrue(partner("obrazo").applied);
        assertFalse(partner("bravovia").applied);

        main.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(partner("obrazo").applied);
        assertTrue(partner("eventapi").applied);
    }

    @Test
    public void rejectingKeepsPartnersOff() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsActivity screen = openConsentScreen(start().get());
        assertEquals(screen.getString(R.string.cp_consent_header), text(screen, R.id.header));

        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", sortedGrants());
        assertFalse(partner("eventapi").applied);
        assertFalse(partner("obrazo").applied);
    }

    @Test
    public void partnerIsOnOnlyWhileLocationConsentPercentageAndForegroundAllHold() throws Exception {
        start();
        PartnerManager manager = PartnerManager.instance;
        C.d().g(Collections.singleton("obrazo"), true);
        manager.applyPartners();
        assertFalse("no location", partner("obrazo").applied);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager.applyPartners();
        assertTrue(partner("obrazo").applied);

        manager.setPercentage("obrazo", manager.cutoff);
        manager.applyPartners();
        assertFalse("percentage not above the cutoff", partner("obrazo").applied);

        manager.setPercentage("obrazo", 100);
        C.d().g(Collections.singleton("obrazo"), false);
        manager.applyPartners();
        assertFalse("consent withdrawn", partner("obrazo").applied);
    }

    /** Remote config's percentages as the fetch brings them (configurePartners runs when it completes). */
    private ActivityController<MainActivity> start() throws Exception {
        FirebaseRemoteConfig config = (FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate;
        Map<String, Object> defaults = new HashMap<>();
        for (Map.Entry<String, FirebaseRemoteConfigValue> e : config.getAll().entrySet()) {
            defaults.put(e.getKey(), e.getValue().asString());
        }
        defaults.put("partner_eventapi_percentage", "100");
        defaults.put("partner_obrazo_percentage", "100");
        await(config.setDefaultsAsync(defaults));
        GlobApplication.configurePartners();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        opened.add(main);
        return main;
    }

    /** The screen that MainActivity launches for its permission request. */
    private PermissionsActivity openConsentScreen(Activity main) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(main).getNextStartedActivity();
            Thread.sleep(50);
        }
        ActivityController<PermissionsActivity> screen = Robolectric.buildActivity(PermissionsActivity.class, next).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The user allows the requested permission in the system's dialog, which takes a moment. */
    private static void answerLocationRequest(PermissionsActivity screen, String permission) throws InterruptedException {
        assertEquals(permission, Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Thread.sleep(600);
        screen.onRequestPermissionsResult(3, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static String sortedGrants() {
        String ids = RuntimeEnvironment.getApplication().getSharedPreferences("ConsentManager", 0).getString("grantedPartnerIds", "");
        String[] split = ids.split(",");
        Arrays.sort(split);
        return String.join(",", split);
    }

    private static Partner partner(String id) {
        for (Partner partner : PartnerManager.instance.partners) {
            if (partner.name.equals(id)) {
                return partner;
            }
        }
        throw new AssertionError(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void await(Task<?> task) throws InterruptedException {
        for (int i = 0; i < 100 && !task.isComplete(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
