package com.obrazo.sdk;

import android.content.Context;

import com.obrazo.sdk.workers.TrackingManager;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The obrazo measurement facade with the members ObraZoPartner calls. The measurements behind it
 * belong to a later issue.
 */
public final class CRMeasurementSDK {

    private CRMeasurementSDK() {
    }

    public static void init(Context context, String clientKey) {
    }

    /**
     * Starts measuring; the listener is told once measuring has started.
     */
    public static void startMeasuring(Context context, TrackingManager.OnCompleteListener listener) {
    }

    public static void stopMeasuring(Context context) {
    }
}
