package com.valnetia.sdk.service;

import android.location.Location;

/**
 * Holds a location together with a separately supplied accuracy value.
 */
public final class LocationAccuracyEntry {

    public final Location location;

    final public float accuracy;


    public LocationAccuracyEntry(Location location, float accuracy) {
        this.location = location;
        this.accuracy = accuracy;
    }
}
