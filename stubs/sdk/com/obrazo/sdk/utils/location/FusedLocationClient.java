package com.obrazo.sdk.utils.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * The fused client of a LocationProvider and the callback of its running request.
 */
public final class FusedLocationClient {
    public final FusedLocationProviderClient client;
    public LocationUpdateCallback callback;

    public FusedLocationClient(Context context) {
        this.client = LocationServices.getFusedLocationProviderClient(context);
    }
}
