package com.valnetia.sdk.core.gps;

import android.location.Location;
import android.location.LocationListener;

/**
 * Location listener that stores usable fixes as the tracker's fallback location.
 */
public final class GpsLocationListener
        implements LocationListener{

    public final GpsLocationTracker owner;

    public  GpsLocationListener(GpsLocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unusable fixes are dropped, so fallbackLocation keeps the last usable one received.
        if (this.owner.isLocationUsable(location)) {
            this.owner.fallbackLocation = location;
        }
    }
}
