/*
 * Handles fused location batches for a GpsLocationTracker in one of three ways, chosen by mode.
 * Mode 0 and any value other than 1 take the tracker's best fix from the batch, while mode 1 walks
 * every fix. A usable fix is reported, held for a network check, or kept as the fallback. An
 * unusable best fix becomes an error sent to the tracker's service.
 */
package com.valnetia.sdk.core.gps;

import android.location.Location;

import com.google.android.gms.location.LocationResult;

import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;

/**
 * Fused location callback for {@link GpsLocationTracker}; the mode selects how
 * location results are handled.
 */
public final class FusedLocationCallback extends com.google.android.gms.location.LocationCallback {

     public final GpsLocationTracker owner;

     public final int mode;

     @Override
    public void onLocationResult(LocationResult locationResult) {
         switch (mode) {
             case 0:
                 Location location = GpsLocationTracker.bestLocation(this.owner, locationResult);
                 if (this.owner.isLocationUsable(location)) {
                     // With verify_source set, the fix is not reported here. It is parked in
                     // lastLocation and network updates are requested instead.
                     if (((PreferenceStore) this.owner.settings.delegate).getBoolean2("verify_source")) {
                         this.owner.lastLocation = location;
                         GpsLocationTracker.requestNetworkUpdates(this.owner);
                     } else {
                         this.owner.reportLocation(location);
                     }
                 } else {
                     ErrorInfo errorInfo = org.velrolia.klara.common.IconLayout.mockLocationError();
                     this.owner.service.reportError(errorInfo);
                 }
                 break;
             case 1:
                 // Each usable fix overwrites the previous one, so the last usable fix in the
                 // batch becomes the fallback. A batch with no usable fix leaves the fallback
                 // unchanged.
                 for (Location loc : locationResult.getLocations()) {
                     if (this.owner.isLocationUsable(loc)) {
                         this.owner.fallbackLocation = loc;
                     }
                 }
                 break;
             // Same as mode 0 but without the verify_source branch.
             default:

                 Location bestFix = GpsLocationTracker.bestLocation(this.owner, locationResult);
                 if (this.owner.isLocationUsable(bestFix)) {
                     this.owner.reportLocation(bestFix);
                 } else {
                     ErrorInfo errorInfo = org.velrolia.klara.common.IconLayout.mockLocationError();
                     this.owner.service.reportError(errorInfo);
                 }
                 break;
         }
     }

     public FusedLocationCallback(GpsLocationTracker locationTracker, int mode) {
        super();
        this.mode = mode;
        this.owner = locationTracker;
    }
}
