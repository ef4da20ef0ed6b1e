package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * The LocationManager of a LocationProvider and the listeners of its running GPS and network requests.
 */
public final class LegacyLocationClient {
    public final LocationManager locationManager;
    public ProviderLocationListener gpsListener;
    public ProviderLocationListener networkListener;

    public LegacyLocationClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
