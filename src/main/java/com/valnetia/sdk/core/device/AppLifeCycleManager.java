package com.valnetia.sdk.core.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.w;
import androidx.core.text.ForegroundLocationCallback;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.persistence.PreferenceStore;

/**
 * Listens to the app-wide lifecycle and triggers SDK actions automatically on foreground.
 */
public final class AppLifeCycleManager implements DefaultLifecycleObserver {

    public static AppLifeCycleManager instance;

    public Context context;
    public PreferenceStore preferences;
    public w locationHelper;

    /**
     * One-shot flag so the SDK init runs only once per foreground session.
     * Reset in onStop().
     */
    public boolean initialized = false;

    /**
     * One-shot flag so the single location request fires only once per foreground session.
     * Reset in onStop().
     */
    public boolean locationRequested = false;

    // -------------------------------------------------------------------------
    // DefaultLifecycleObserver callbacks
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    /**
     * Called when the app enters the foreground.
     * Initializes the SDK with the stored key and requests a single location,
     * each once per foreground session.
     *
     * @param owner Lifecycle owner
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        SdkManager.log(6, "AppLifeCycleManager", "App entered foreground - calling init and location update");

        // Call init only if not already called in this foreground session
        if (!initialized) {
            // Runs only while no init has succeeded since the last background. A failed or skipped
            // attempt is retried on the next foreground callback.
            String secretKey = preferences.getSecretKey();
            // With a null or empty stored key, no init is attempted and initialized stays false.
            if (!TextUtils.isEmpty(secretKey)) {
                try {
                    SdkManager.log(6, "AppLifeCycleManager", "Calling doInitializeSimplifiedSdk - app in foreground");
                    SdkManager.getInstance(context).initialize(secretKey);
                    // Set only after initialize returns without throwing, so an exception leaves
                    // the flag false for a later retry.
                    initialized = true;
                } catch (Exception e) {
                    SdkManager.log(3, "AppLifeCycleManager", "Init failed: " + e.getMessage());
                }
            }
        } else {
            SdkManager.log(6, "AppLifeCycleManager", "Skipping init - already called in current foreground session");
        }

        // Request location only if not already requested in this foreground session
        if (!locationRequested) {
            try {
                SdkManager.log(6, "AppLifeCycleManager", "Requesting single location for activity 'Open' - app in foreground");
                // A new g is created for each request and holds this manager.
                ForegroundLocationCallback locationUpdateCallback = new ForegroundLocationCallback(this);
                locationHelper.h(locationUpdateCallback);
                // Marked only after h() returns normally. A thrown exception leaves the request
                // open for the next foreground.
                locationRequested = true;
            } catch (Exception e) {
                SdkManager.log(3, "AppLifeCycleManager", "Single location update failed: " + e.getMessage());
            }
        } else {
            SdkManager.log(6, "AppLifeCycleManager", "Skipping location update - already updated in current foreground session");
        }

    }

    /**
     * Called when the app enters the background.
     * Resets session-scoped flags so init + location fire again on the next foreground.
     *
     * @param owner Lifecycle owner
     */
    @Override
    public void onStop(LifecycleOwner owner) {
        SdkManager.log(6, "AppLifeCycleManager", "App entered background - resetting flags");

        // Reset flags for the next foreground session
        initialized = false;
        // Both flags are cleared together, so each foreground after a background gets one init
        // attempt and one location request.
        locationRequested = false;
    }

}
