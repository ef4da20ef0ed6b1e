/*
 * Pairs a Location with the wall-clock time in milliseconds when this wrapper was built, not the
 * fix's own time.
 */
package com.valnetia.sdk.core.gps;

import android.location.Location;

/**
 * Timestamped location wrapper
 */
public final class TimestampedLocation {
    public final Location location;
    public final long timestamp;

    public TimestampedLocation(Location location) {
        this.location = location;
        this.timestamp = System.currentTimeMillis();
    }
}
