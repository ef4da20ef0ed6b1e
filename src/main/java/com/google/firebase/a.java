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
    public static DiagnosticLog h_2;

    /**
     * The "diagnostics" preferences file, set in GlobApplication.onCreate.
     */
    public static SharedPreferences i_2;

    /**
     * Mirrors the "diagnostics" preference. While it is false, nothing is written to h_2.
     */
    public static boolean j_2;

    /**
     * The listener that keeps j_2 in step with i_2, held here since SharedPreferences holds its listeners weakly.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener diagnosticsListener;

    /**
     * Logs a formatted debug message, and writes it to the diagnostics log while diagnostics are on.
     */
    public static void J(String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        Log.d("Klara", message);
        if (j_2) {
            h_2.log("D", message);
        }
    }

    /**
     * Logs an error. It goes to the UDP logger, and to the diagnostics log while diagnostics are on.
     */
    public static void x(Throwable error, String message) {
        Log.e("Klara", message, error);
        UDPLogger.log(message, error);
        if (j_2) {
            h_2.log("E", message + ": " + Log.getStackTraceString(error));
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
     * Creates the valnetia SdkManager for the application (EchoBravoviaPartner's echo start).
     */
    public static com.valnetia.sdk.SdkManager K(android.content.Context context) {
        return com.valnetia.sdk.SdkManager.getInstance(context);
    }

    /**
     * Hands the valnetia SDK the tracking mode built by builder.a; the modes belong to the
     * tracking job, a later issue.
     */
    public static void b0(com.valnetia.sdk.builder.a mode) {
    }

    /**
     * Starts valnetia tracking with the callback, through the SdkManager created by K.
     */
    public static boolean h0(org.velrolia.klara.common.TrackingCallback callback) {
        return com.valnetia.sdk.SdkManager.instance.startTracking(callback);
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
}
