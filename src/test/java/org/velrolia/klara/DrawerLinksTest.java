package org.velrolia.klara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.lingala.zip4j.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.velrolia.klara.common.AppContext;

/** The drawer's links: About with the feedback mail and its encrypted diagnostics log, privacy, the sister apps. */
@RunWith(AppTestRunner.class)
public class DrawerLinksTest {

    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        main.pause().stop().destroy();
    }

    @Test
    public void aboutsFeedbackMailsTheDiagnosticsLogEncryptedWithThePassword() throws Exception {
        // Diagnostics on (as the settings switch them) and the app's log lines flushed to the file.
        com.google.firebase.a.diagnosticsPrefs.edit().putBoolean("diagnostics", true).commit();
        MainActivity activity = start();
        File log = com.google.firebase.a.diagnosticLog.logFile;
        for (int i = 0; i < 50 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("widgetId=-1")); i++) {
            Thread.sleep(100);
        }
        Intent intent = openFromDrawer(activity, R.id.ni_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        ((Toolbar) about.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.about_feedback, 0);

        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.velrolia.klara.fileprovider", attachment.getAuthority());
        File zip = File.createTempFile("feedback", ".zip");
        try (InputStream in = about.getContentResolver().openInputStream(attachment)) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File out = Files.createTempDirectory("feedback").toFile();
        try (ZipFile opened = new ZipFile(zip, "PASSWORD_PLACEHOLDER".toCharArray())) {
            assertTrue(opened.isEncrypted());
            opened.extractAll(out.getPath());
        }
        String text = new String(Files.readAllBytes(new File(out, "diagnostics.log").toPath()));
        assertTrue(text, text.contains("|Scheduled widget update now for widgetId=-1\n"));
    }

    @Test
    public void privacyOpensThePolicyAndSisterAppsOpenTheStoreOrTheApp() throws Exception {
        AppContext.getInstance().state.settingsShowModules = true;
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.velrolia.meteorgram";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("org.velrolia.meteorgram", "org.velrolia.meteorgram.Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.velrolia.meteorgram", "org.velrolia.meteorgram.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        MainActivity activity = start();

        assertEquals(Uri.parse("https://weather-app.example/privacy-policy.html"), openFromDrawer(activity, R.id.ni_privacy).getData());

        // Not installed: the download dialog, whose button opens the store's page of the app.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ni_meteor).getVisibility());
        assertEquals(null, openFromDrawer(activity, R.id.ni_meteor));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=org.velrolia.meteor"), shadowOf(activity).getNextStartedActivity().getData());

        // Installed: the app itself.
        Intent started = openFromDrawer(activity, R.id.ni_aladin);
        assertEquals("org.velrolia.meteorgram", started.getComponent().getPackageName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
    }

    private MainActivity start() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        for (int i = 0; i < 300 && PlaceDetailRepository.getInstance().subscriptions.get("REQUEST_CODE_MAIN_ACTIVITY") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** Opens the drawer, clicks the item and lets the drawer close, as the user does; returns the activity started. */
    private static Intent openFromDrawer(MainActivity activity, int itemId) {
        shadowOf(activity).clearNextStartedActivities();
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
        if (activity.pendingDrawerItemId != null) {
            // The drawer's close animation does not run without frames: report the closed drawer as DrawerLayout does.
            activity.onDrawerClosed(activity.findViewById(R.id.drawerMenu));
        }
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }
}
