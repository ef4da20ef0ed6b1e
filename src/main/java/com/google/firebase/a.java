package com.google.firebase;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Locale;

import org.velrolia.klara.common.DiagnosticLog;
import org.velrolia.lib.UDPLogger;

/**
 * Static helpers of the app: the diagnostics log and view lookups.
 */
public abstract class a {

    /**
     * Set in GlobApplication.onCreate.
     */
    public static DiagnosticLog diagnosticLog;

    /**
     * The "diagnostics" preferences file, set in GlobApplication.onCreate.
     */
    public static SharedPreferences diagnosticsPrefs;

    /**
     * Mirrors the "diagnostics" preference. While it is false, nothing is written to diagnosticLog.
     */
    public static boolean diagnosticsEnabled;

    /**
     * The listener that keeps diagnosticsEnabled in step with diagnosticsPrefs, held here since SharedPreferences holds its listeners weakly.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener diagnosticsListener;

    /**
     * Logs a formatted debug message, and writes it to the diagnostics log while diagnostics are on.
     */
    public static void J(String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        Log.d("Klara", message);
        if (diagnosticsEnabled) {
            diagnosticLog.log("D", message);
        }
    }

    /**
     * Logs an error. It goes to the UDP logger, and to the diagnostics log while diagnostics are on.
     */
    public static void x(Throwable error, String message) {
        Log.e("Klara", message, error);
        UDPLogger.log(message, error);
        if (diagnosticsEnabled) {
            diagnosticLog.log("E", message + ": " + Log.getStackTraceString(error));
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static boolean w(File file) {
        return kotlin.io.FilesKt.deleteRecursively(file);
    }

    /**
     * Whether the valnetia SdkManager has been created.
     */
    public static boolean M() {
        return com.valnetia.sdk.SdkManager.instance != null;
    }

    /**
     * The valnetia SdkManager, or null before it is created.
     */
    public static com.valnetia.sdk.SdkManager D() {
        return com.valnetia.sdk.SdkManager.instance;
    }

    /**
     * Creates the valnetia SdkManager for the application and initializes it with the SDK's
     * secret key, which it keeps as "secret_key" (EchoBravoviaPartner's echo start; startTracking
     * refuses to run before this).
     */
    public static com.valnetia.sdk.SdkManager K(android.content.Context context) {
        com.valnetia.sdk.SdkManager manager = com.valnetia.sdk.SdkManager.getInstance(context);
        ((com.valnetia.sdk.persistence.PreferenceStore) ((com.valnetia.sdk.persistence.PreferenceStore) manager.store).delegate)
                .putString("secret_key", "00000000-0000-0000-0000-000000000000");
        manager.initialize("00000000-0000-0000-0000-000000000000");
        return manager;
    }

    /**
     * The valnetia location service's foreground notification, on the SDK's low-importance channel
     * (ApiCompat), created here first.
     */
    public static android.app.Notification j(android.content.Context context) {
        android.app.NotificationChannel channel = com.valnetia.sdk.core.ApiCompat.createNotificationChannel();
        com.valnetia.sdk.core.ApiCompat.disableLights(channel);
        com.valnetia.sdk.core.ApiCompat.disableVibration(channel);
        com.valnetia.sdk.core.ApiCompat.setLockscreenVisibilityPrivate(channel);
        ((android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(channel);
        return new androidx.core.app.NotificationCompat.Builder(context, channel.getId())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setOngoing(true)
                .build();
    }

    /**
     * Keeps the tracking mode built by builder.a in the SdkManager created by K, where clearing the
     * tracking settings does not lose it; h0 stores it each time tracking starts.
     */
    public static void b0(com.valnetia.sdk.builder.a mode) {
        com.valnetia.sdk.SdkManager.instance.trackingMode = mode;
    }

    /**
     * Starts valnetia tracking with the callback, through the SdkManager created by K: when
     * startTracking allows it, "sdk_tracking" and the tracking mode kept by b0 are stored in the
     * SDK's preferences, where the location service reads them, and the location service started.
     */
    public static boolean h0(org.velrolia.klara.common.TrackingCallback callback) {
        com.valnetia.sdk.SdkManager manager = com.valnetia.sdk.SdkManager.instance;
        if (!manager.startTracking(callback)) {
            return false;
        }
        com.valnetia.sdk.persistence.PreferenceStore store = (com.valnetia.sdk.persistence.PreferenceStore)
                ((com.valnetia.sdk.persistence.PreferenceStore) manager.store).delegate;
        store.putBoolean("sdk_tracking", true);
        store.putInt("type", manager.trackingMode.type);
        store.putString("desiredAccuracy", manager.trackingMode.desiredAccuracy);
        store.putBoolean("default_tracking_mode", manager.trackingMode.defaultMode);
        try {
            ((androidx.appcompat.widget.w) manager.cache).k();
        } catch (com.valnetia.sdk.exception.SdkException e) {
            return false;
        }
        return true;
    }

    /**
     * Finds the view with the id among the children of rootView, or returns null.
     */
    public static View y(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The bytes of a Base64 text (GeoTruth's public key). */
    public static byte[] g(java.util.Base64.Decoder codec, String text) {
        return codec.decode(text);
    }

    /** A failed kotlin.Result holding the error (GeoTruth's config blob that could not be read). */
    public static Object u(Throwable error) {
        return kotlin.ResultKt.createFailure(error);
    }
}
