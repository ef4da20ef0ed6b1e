/*
 * Immutable value pairing one Location with a flag for whether a fix was available, its accuracy
 * and its provider name, all set only in the constructor.
 */
package com.valnetia.sdk.core.gps;

import android.location.Location;

/**
 * GPS fix data model.
 */
public final class LocationFix {
    public final boolean available;
    public final Location location;
    public final double accuracy;
    public final String provider;

    public LocationFix(boolean available, Location location, double accuracy, String provider) {
        this.available = available;
        this.location = location;
        this.accuracy = accuracy;
        this.provider = provider;
    }
}
