/*
 * Receives LocationManager fixes for GpsLocationTracker and applies one of three behaviours chosen
 * by mode. Every mode first checks tracker.isLocationUsable and reports the mock-location error
 * when it fails. Mode 1 reports the fix, or with verify_source set stores it in lastLocation and
 * starts network updates. Mode 0, registered as the tracker's networkListener, then compares the
 * network fix with lastLocation within LOCATION_RADIUS, reports lastLocation or a GS401 error, and
 * unregisters itself.
 */
package com.valnetia.sdk.core.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;
import org.velrolia.klara.common.IconLayout;

public final class TrackerLocationListener implements LocationListener {

    /**
     * The tracker builds its networkListener with 0 and its gpsListener with 1. Any other value
     * gives the plain report path.
     */
    public final int mode;
    public final GpsLocationTracker tracker;

    public TrackerLocationListener(GpsLocationTracker tracker, int mode) {
        this.mode = mode;
        this.tracker = tracker;
    }

    // mode 0: network fix checked against the last GNSS fix; mode 1: configured provider; other: plain report
    @Override
    public final void onLocationChanged(Location location) {
        switch (mode) {
            case 0:
                if (tracker.isLocationUsable(location)) {
                    // The stored GNSS fix is what gets reported, not the network fix: 80 m apart
                    // reports it, and 120 m gives GS401.
                    if (tracker.lastLocation.distanceTo(location) <= GpsLocationTracker.LOCATION_RADIUS) {
                        tracker.reportLocation(tracker.lastLocation);
                    } else {
                        tracker.service.reportError(new ErrorInfo("GS401", "GNSS Location not verified with network location."));
                    }
                    // Removal happens after either outcome, so only one usable network fix is
                    // compared. A rejected fix leaves the listener registered.
                    LocationManager networkManager = tracker.networkManager;
                    if (networkManager != null) {
                        networkManager.removeUpdates(tracker.networkListener);
                        tracker.networkManager = null;
                    }
                } else {
                    tracker.service.reportError(IconLayout.mockLocationError());
                }
                return;

            case 1:
                if (tracker.isLocationUsable(location)) {
                    // lastLocation has to be set before requestNetworkUpdates, because the mode-0
                    // listener reads it on its first fix.
                    if (((PreferenceStore) tracker.settings.delegate).getBoolean2("verify_source")) {
                        tracker.lastLocation = location;
                        GpsLocationTracker.requestNetworkUpdates(tracker);
                    } else
                        tracker.reportLocation(location);
                } else {
                    ErrorInfo errorInfo = IconLayout.mockLocationError();
                    tracker.service.reportError(errorInfo);
                }
                return;

            default:
                // Unlike mode 1, this path ignores verify_source and reports every usable fix
                // directly.
                if (tracker.isLocationUsable(location)) {
                    tracker.reportLocation(location);
                } else {
                    ErrorInfo errorInfo = IconLayout.mockLocationError();
                    tracker.service.reportError(errorInfo);
                }
        }
    }

}
