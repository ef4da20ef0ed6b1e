/*
 * Keeps the latest fixes from several sources and starts location updates for a
 * LocationProviderConfig. updateConfig first tears down the legacy GPS and network listeners and
 * the fused callback when the new config differs from the stored one. Then, if nothing is being
 * requested and the permission check passes, it marks the provider as requesting, stores the
 * config and hands a DeferredTask of kind 3 to the shared thread pool. The three Location fields
 * are public and are written by listener and callback objects. They read as null until a first fix
 * of that kind arrives.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.h;

import com.obrazo.sdk.trafficprofile.DeferredTask;
import com.obrazo.sdk.utils.ThreadPoolProvider;

public class LocationProvider {

    public Location lastLocation;
    public Location lastGpsLocation;
    public Location lastNetworkLocation;

    /**
     * Set just before the DeferredTask is queued and cleared only by a config change, so while it
     * is true a call with an equal config does nothing.
     */
    public boolean requesting;

    /**
     * Assigned only once the permission check passes, so it stays null until the first successful
     * start, and while it is null the teardown branch is skipped.
     */
    public LocationProviderConfig config;

    public final FusedLocationClient fusedClient;
    public final LegacyLocationClient legacyClient;
    public final LocationPermissionChecker permissionChecker;

    public LocationProvider(Context context) {
        fusedClient = new FusedLocationClient(context);
        legacyClient = new LegacyLocationClient(context);
        permissionChecker = new LocationPermissionChecker(context);
    }

    public final void updateConfig(LocationProviderConfig config) {
        // A changed configuration stops all running updates before requesting again.
        if (this.config != null && !this.config.equals(config)) {
            LocationManager locationManager = legacyClient.locationManager;
            if (locationManager != null) {
                ProviderLocationListener gpsListener = legacyClient.gpsListener;
                if (gpsListener != null) {
                    locationManager.removeUpdates(gpsListener);
                    // Nulling the field after removeUpdates makes a later teardown skip this
                    // listener instead of removing it twice.
                    legacyClient.gpsListener = null;
                }
                ProviderLocationListener networkListener = legacyClient.networkListener;
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                    legacyClient.networkListener = null;
                }
            }
            LocationUpdateCallback callback = fusedClient.callback;
            if (callback != null) {
                fusedClient.client.removeLocationUpdates(callback);
                fusedClient.callback = null;
            }
            // Clearing the flag is what lets the block below start again with the new config
            // within this same call.
            requesting = false;
        }

        if (!requesting) {
            Context context = permissionChecker.context;
            // Requesting starts only if the fine or the coarse permission is granted. Otherwise
            // neither requesting nor config changes, so the next call tries again.
            if (h.a(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || h.a(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                requesting = true;
                this.config = config;
                // The request runs off the calling thread, and requesting is already true, so a
                // repeated call with an equal config does not queue a second task.
                ThreadPoolProvider.INSTANCE.execute(
                        new DeferredTask(this, 3, config)
                );
            }
        }
    }
}
