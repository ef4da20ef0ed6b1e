package com.obrazo.sdk.workers;

import android.location.Location;

import com.valnetia.sdk.callback.ProgressCallback;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.core.gps.LocationFix;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Takes the compass heading for a stop that StopDetector accepted after a geofence dwell, with the
 * stop location and its noise filter result. Turning them into a stop point belongs to the
 * tracking job, a later issue.
 */
public final class f implements ProgressCallback {
    public final StopDetector a_3;
    public final Location b_3;
    public final LocationFix c_2;

    public f(StopDetector detector, Location location, LocationFix filterResult) {
        this.a_3 = detector;
        this.b_3 = location;
        this.c_2 = filterResult;
    }

    @Override
    public void onProgress(float heading) {
    }
}
