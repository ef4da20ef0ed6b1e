package com.obrazo.sdk.utils.location;

import android.annotation.SuppressLint;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * One request of a LocationProvider: the fused client's last fix and updates (LastLocationSuccessListener,
 * LocationUpdateCallback kind 0) when Play services serve them, else GPS and network updates
 * (ProviderLocationListener kinds 0 and 1); each keeps its newest fix in the provider.
 */
public final class LocationRequester {
    public final LocationProvider provider;

    public LocationRequester(LocationProvider provider) {
        this.provider = provider;
    }

    @SuppressLint("MissingPermission")
    public void request(LocationProviderConfig config) {
        if (com.google.android.gms.common.wrappers.a.m0(provider.permissionChecker.context)) {
            FusedLocationClient fused = provider.fusedClient;
            fused.client.getLastLocation().addOnSuccessListener(new LastLocationSuccessListener(this, 0));
            fused.callback = new LocationUpdateCallback(0, this);
            fused.client.requestLocationUpdates(new LocationRequest.Builder(config.intervalMillis).build(),
                    fused.callback, Looper.getMainLooper());
            return;
        }
        LegacyLocationClient legacy = provider.legacyClient;
        legacy.gpsListener = new ProviderLocationListener(0, this);
        legacy.networkListener = new ProviderLocationListener(1, this);
        legacy.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, config.intervalMillis, 0.0F,
                legacy.gpsListener, Looper.getMainLooper());
        legacy.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, config.intervalMillis, 0.0F,
                legacy.networkListener, Looper.getMainLooper());
    }
}
