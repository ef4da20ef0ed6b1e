/*
 * Immutable holder that pairs the StopDetector with a location, its float score and the
 * LocationFix produced by the noise filter. Every field is final and set only in the constructor.
 * It carries no logic of its own.
 */
package com.valnetia.sdk.core;

import android.location.Location;

import com.valnetia.sdk.core.gps.LocationFix;

/**
 * Stop location accepted after a geofence dwell, together with its noise filter result.
 */
public final class FilteredLocation {
    public final StopDetector detector;

public final LocationFix filterResult;
    public final Location location;
    public final float filterScore;

    public FilteredLocation(
            StopDetector detector,
            Location location,
            float filterScore,
            LocationFix filterResult
    ) {
        this.detector = detector;
        this.location = location;
        this.filterScore = filterScore;
        this.filterResult = filterResult;
    }
}
