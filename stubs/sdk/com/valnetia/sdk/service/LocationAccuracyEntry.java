package com.valnetia.sdk.service;

import android.location.Location;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * A held-back fix with the accuracy it came with, as RoamLocationService queues them to keep the
 * most accurate one (ordered by androidx.constraintlayout.solver.g kind 5).
 */
public final class LocationAccuracyEntry {

    public final Location location;
    public final float accuracy;

    public LocationAccuracyEntry(Location location, float accuracy) {
        this.location = location;
        this.accuracy = accuracy;
    }
}
