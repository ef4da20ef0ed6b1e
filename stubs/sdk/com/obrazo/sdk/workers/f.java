package com.obrazo.sdk.workers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.widget.w;

import com.google.android.gms.common.wrappers.a;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.obrazo.sdk.utils.location.LocationUpdateCallback;

import com.valnetia.sdk.callback.ProgressCallback;
import com.valnetia.sdk.core.FilteredLocation;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.core.gps.LocationFix;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Takes the compass heading for a stop that StopDetector accepted after a geofence dwell, with the
 * stop location and its noise filter result. With the fused client, five more fixes are collected
 * for the stop's centroid (w kind 1, LocationUpdateCallback kind 1); without it the stop is sent alone.
 */
public final class f implements ProgressCallback {
    public final StopDetector a_3;
    public final Location b_3;
    public final LocationFix c_2;

    public f(StopDetector detector, Location location, LocationFix filterResult) {
        this.a_3 = detector;
        this.b_3 = location;
        this.c_2 = filterResult;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onProgress(float heading) {
        Context context = a_3.context;
        if (a.m0(context) && a.F(context)) {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
            w collector = new w(client, new FilteredLocation(a_3, b_3, heading, c_2), a_3.noiseFilter, context);
            client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build(),
                    new LocationUpdateCallback(1, collector), Looper.getMainLooper());
            return;
        }
        a_3.notifier.d(b_3, 1, heading, false, null);
        StopDetector.recordGlobalLocation(b_3);
    }
}
