/*
 * Receives fused location results and availability changes from Google Play services and routes
 * them, by type, to the receiver held in target. Type 0 records the newest fix in a
 * LocationRequester's provider. Type 1 gathers points accepted by a noise filter until there are
 * five, stops updates, and reports a stop point through the StopDetector attached to a
 * FilteredLocation. Types 2, 3 and 4 pass fixes to a tracker, a single-fix request or a listener
 * holder after a check built from a.e and the preferences' isMockEnabled. Type 5 forwards a batch
 * to a LocationSender, and any other type emits the newest fix to an RxJava ObservableEmitter.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.appcompat.widget.LocationListenerHolder;
import androidx.appcompat.widget.w;
import androidx.transition.LocationNoiseFilter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.shape.SingleFixRequest;
import com.google.gson.Gson;
import com.valnetia.sdk.core.FilteredLocation;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.core.gps.LocationFix;
import com.valnetia.sdk.core.gps.LocationTracker;
import com.valnetia.sdk.exception.RoamException;
import com.valnetia.sdk.models.LocationPoint;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.models.centroid.CentroidPoint;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;
import com.valnetia.sdk.service.RoamLocationService;

import de.pellatec.truth.LocationSender;

import io.reactivex.ObservableEmitter;

import org.velrolia.klara.common.IconLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class LocationUpdateCallback extends LocationCallback {

    /**
     * Picks the branch in both callbacks and must match target's runtime class as cast in each
     * case; a mismatch throws ClassCastException on the first callback.
     */
    public final int type;

    public final Object target;

    public LocationUpdateCallback(int i, Object obj) {
        super();
        this.type = i;
        this.target = obj;
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        switch (this.type) {
            case 3:
                super.onLocationAvailability(locationAvailability);
                SingleFixRequest fixRequest = (SingleFixRequest) this.target;
                // The request is ended only when a.G returns false for its context. In that case a
                // and c run on the request, in that order, before the helper receives the
                // unavailable-location error.
                if (!com.google.android.gms.common.wrappers.a.G((Context) fixRequest.context)) {
                    ErrorInfo error = IconLayout.locationUnavailableError();
                    fixRequest.a();
                    fixRequest.c();
                    ((w) fixRequest.helper).p(error);
                    return;
                }
                return;
            case 4:
                super.onLocationAvailability(locationAvailability);
                LocationListenerHolder listenerHolder = (LocationListenerHolder) this.target;
                // Same a.G check for the listener holder, but here the error goes to the holder's
                // service and nothing is called on the holder itself.
                if (!com.google.android.gms.common.wrappers.a.G((RoamLocationService) listenerHolder.context)) {
                    ErrorInfo error = IconLayout.locationUnavailableError();
                    ((RoamLocationService) listenerHolder.service).reportError(error);
                    return;
                }
                return;
            // Other types do nothing beyond the base-class handling.
            default:
                super.onLocationAvailability(locationAvailability);
                return;
        }
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        switch (this.type) {
            case 0:
                // Only the newest fix of the batch is kept; a null last location leaves the
                // provider's previous value untouched.
                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    ((LocationRequester) this.target).provider.lastLocation = lastLocation;
                    return;
                }
                return;
            case 1:
                // Each fix is run through filter.c on its own and counted separately.
                for (Location location : locationResult.getLocations()) {
                    LocationNoiseFilter filter = (LocationNoiseFilter) ((w) this.target).d_2;
                    LocationFix result = filter.c(location);
                    // Accepted fixes are stored with latitude, longitude, accuracy and time;
                    // rejected ones are only logged, with the result's provider field.
                    if (result.available) {
                        Location location2 = result.location;
                        ((ArrayList) ((w) this.target).b_3).add(new CentroidPoint(location2.getLatitude(), location2.getLongitude(), location2.getAccuracy(), location2.getTime()));
                        LocationDatabase.getLogInstance((Context) ((w) this.target).e_2).addLogEntry("Centroid location accepted with confidence: " + result.accuracy);
                    } else {
                        LocationDatabase.getLogInstance((Context) ((w) this.target).e_2).addLogEntry("Centroid location filtered: " + result.provider);
                    }
                    // Wait until enough points are collected.
                    if (((ArrayList) ((w) this.target).b_3).size() < 5) {
                        continue;
                    }
                    ((FusedLocationProviderClient) ((w) this.target).a_3).removeLocationUpdates(this);
                    // Updates were stopped just above once five points exist; without that, every
                    // later result would find the list still at five or more and would generate
                    // another stop point. The points then pass through the filter's b here and
                    // again through the detector's noiseFilter.b, and only that second output
                    // decides the path.
                    List points = ((LocationNoiseFilter) ((w) this.target).d_2).b((ArrayList) ((w) this.target).b_3);
                    FilteredLocation filteredLocation = (FilteredLocation) ((w) this.target).c_2;
                    ArrayList candidates = new ArrayList<>(points);
                    StopDetector detector = filteredLocation.detector;
                    Location stopLocation = filteredLocation.location;
                    float confidence = filteredLocation.filterScore;
                    LocationFix stopResult = filteredLocation.filterResult;
                    ArrayList remaining = (ArrayList) detector.noiseFilter.b(candidates);
                    // If no point survives, the stop point is reported from the stored stop
                    // location alone, with a null centroid argument.
                    if (remaining.isEmpty()) {
                        detector.database.addLogEntry("All centroid locations filtered out, using geofence location only");
                        try {
                            // If notifier.d throws, the exception is only printed,
                            // recordGlobalLocation is skipped, and the loop still ends at the
                            // break below.
                            detector.notifier.d(stopLocation, 1, confidence, false, null);
                            detector.database.addLogEntry("StopPointGenerated (fallback): " + stopLocation.getLatitude() + ", " + stopLocation.getLongitude());
                            StopDetector.recordGlobalLocation(stopLocation);
                        } catch (RoamException exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        Context context = detector.context;
                        // The median filtering and the weighted average run only on API 24 and
                        // above, and their results reach only the log. The code after this block
                        // builds its point list from remaining either way.
                        if (Build.VERSION.SDK_INT >= 24) {
                            LocationDatabase.getLogInstance(context).addLogEntry("RoamGeofenceManager: Calculating weighted centroid for " + remaining.size() + " points");
                            if (remaining.isEmpty()) {
                                throw new IllegalArgumentException("Points list cannot be empty.");
                            }
                            ArrayList inliers;
                            // With three or fewer points, all of them are kept as inliers.
                            if (remaining.size() > 3) {
                                ArrayList latitudes = new ArrayList<>();
                                ArrayList longitudes = new ArrayList<>();
                                int size = remaining.size();
                                for (int i = 0; i < size; i++) {
                                    CentroidPoint point = (CentroidPoint) remaining.get(i);
                                    latitudes.add(Double.valueOf(point.latitude));
                                    longitudes.add(Double.valueOf(point.longitude));
                                }
                                Collections.sort(latitudes);
                                Collections.sort(longitudes);
                                // Medians are taken separately for each axis at index size/2,
                                // which for an even count is the upper middle value; for latitudes
                                // 1, 2, 3 and 4 the median is 3.
                                double medianLatitude = (Double) latitudes.get(latitudes.size() / 2);
                                double medianLongitude = (Double) longitudes.get(longitudes.size() / 2);
                                System.currentTimeMillis();
                                // Drop points farther than 100 m (haversine distance) from the median position.
                                inliers = new ArrayList<>();
                                int pointCount = remaining.size();
                                for (int i = 0; i < pointCount; i++) {
                                    CentroidPoint point = (CentroidPoint) remaining.get(i);
                                    double pointLatitudeRad = Math.toRadians(point.latitude);
                                    double medianLatitudeRad = Math.toRadians(medianLatitude);
                                    double deltaLatitude = Math.toRadians(medianLatitude - point.latitude);
                                    double deltaLongitude = Math.toRadians(medianLongitude - point.longitude);
                                    double halfDeltaLatitude = deltaLatitude / 2.0;
                                    double sinHalfLatitude = Math.sin(halfDeltaLatitude);
                                    double latitudeTerm = Math.sin(halfDeltaLatitude) * sinHalfLatitude;
                                    double cosPoint = Math.cos(pointLatitudeRad);
                                    double cosProduct = Math.cos(medianLatitudeRad) * cosPoint;
                                    double halfDeltaLongitude = deltaLongitude / 2.0;
                                    double longitudeTerm = Math.sin(halfDeltaLongitude) * cosProduct;
                                    double haversine = Math.sin(halfDeltaLongitude) * longitudeTerm + latitudeTerm;
                                    // Distance in metres is 2·atan2(√h, √(1−h)) on a sphere of
                                    // radius 6,371,000 m. Two points 0.001° of latitude apart are
                                    // about 111 m apart, so such a point would be dropped.
                                    double distance = Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 6.371E06;
                                    if (distance <= 100.0) {
                                        inliers.add(point);
                                    } else {
                                        LocationDatabase.getLogInstance(context).addLogEntry("Removing outlier: " + distance + "m from median");
                                    }
                                }
                                // If every point lies more than 100 m from the median, the
                                // unfiltered list is used instead of an empty one.
                                if (inliers.isEmpty()) {
                                    inliers = remaining;
                                }
                            } else {
                                inliers = remaining;
                            }
                            if (!inliers.isEmpty()) {
                                // Average weighted by inverse accuracy.
                                int size = inliers.size();
                                double longitudeSum = 0.0;
                                double weightSum = 0.0;
                                double latitudeSum = 0.0;
                                for (int i = 0; i < size; i++) {
                                    CentroidPoint point = (CentroidPoint) inliers.get(i);
                                    float accuracy = point.accuracy;
                                    double weight;
                                    // Falls back to a weight of 1 for zero, negative or NaN
                                    // accuracy, so there is no division by zero. Accuracies 5 and
                                    // 20 give weights 0.2 and 0.05, so the first point counts four
                                    // times as much.
                                    if (accuracy > 0.0F) {
                                        weight = 1.0 / accuracy;
                                    } else {
                                        weight = 1.0;
                                    }
                                    latitudeSum += point.latitude * weight;
                                    longitudeSum += point.longitude * weight;
                                    weightSum += weight;
                                }
                                // weightSum is positive here because inliers is non-empty and
                                // every weight is positive.
                                LocationDatabase.getLogInstance(context).addLogEntry("Weighted centroid: " + latitudeSum / weightSum + ", " + longitudeSum / weightSum);
                                System.currentTimeMillis();
                            }
                        }
                        EmptyCentroid centroid = new EmptyCentroid();
                        new ArrayList<>();
                        ArrayList centroidPoints = new ArrayList<>();
                        int size = remaining.size();
                        for (int i = 0; i < size; i++) {
                            double latitude = ((CentroidPoint) remaining.get(i)).latitude;
                            centroidPoints.add(new LocationPoint());
                        }
                        try {
                            // The centroid passed here is the freshly created EmptyCentroid, and
                            // its Gson serialisation is what gets logged below.
                            detector.notifier.d(stopLocation, 1, confidence, false, centroid);
                            detector.database.addLogEntry("StopPointGenerated: " + stopLocation.getLatitude() + ", " + stopLocation.getLongitude()
                                    + " (confidence: " + stopResult.accuracy + ")");
                            detector.database.addLogEntry("centroidPointGenerated: " + new Gson().toJson(centroid));
                            StopDetector.recordGlobalLocation(stopLocation);
                            // backupActive is static state shared across detectors, so it is
                            // cleared under StopDetector.lock; this runs only when notifier.d
                            // returned without throwing.
                            synchronized (StopDetector.lock) {
                                StopDetector.backupActive = false;
                                detector.database.addLogEntry("Geofence backup: Dwell event succeeded, clearing backup tracking");
                            }
                        } catch (RoamException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // The loop ends the first time five points are reached, so any later fixes in
                    // this batch are neither filtered nor logged.
                    break;
                }
                return;
            case 2:
                for (Location location3 : locationResult.getLocations()) {
                    LocationTracker locationTracker = (LocationTracker) this.target;
                    Context context = locationTracker.context;
                    // A fix is passed on when a.e returns false, or when a.e returns true and
                    // isMockEnabled is set; any other fix is dropped without an error.
                    if ((com.google.android.gms.common.wrappers.a.e(location3) && locationTracker.preferences.isMockEnabled()) || !com.google.android.gms.common.wrappers.a.e(location3)) {
                        LocationTracker.processLocation(locationTracker, location3);
                    }
                }
                return;
            case 3:
                for (Location location4 : locationResult.getLocations()) {
                    SingleFixRequest fixRequest = (SingleFixRequest) this.target;
                    Object context2 = fixRequest.context;
                    // This is the same check as in type 2, but a failing fix ends the request and
                    // reports mockLocationError through the helper. The loop does not break, so
                    // each later fix in the batch repeats the chosen path on the same request.
                    if ((com.google.android.gms.common.wrappers.a.e(location4) && ((PreferenceStore) fixRequest.preferences).isMockEnabled()) || !com.google.android.gms.common.wrappers.a.e(location4)) {
                        // When verify_source is set, the fix is stored in pendingFix and passed to SingleFixRequest.e.
                        // Otherwise it is handed to helper, and c and a run.
                        if (((PreferenceStore) ((PreferenceStore) fixRequest.preferences).delegate).getBoolean2("verify_source")) {
                            ((SingleFixRequest) this.target).pendingFix = location4;
                            SingleFixRequest.e((SingleFixRequest) this.target);
                        } else {
                            ((w) fixRequest.helper).b(location4, 0.0f);
                            ((SingleFixRequest) this.target).c();
                            ((SingleFixRequest) this.target).a();
                        }
                    } else {
                        ErrorInfo mockError = IconLayout.mockLocationError();
                        ((SingleFixRequest) this.target).a();
                        ((SingleFixRequest) this.target).c();
                        ((w) fixRequest.helper).p(mockError);
                    }
                }
                return;
            case 4:
                // Only the first fix is used, so an empty batch makes get(0) throw
                // IndexOutOfBoundsException.
                Location location5 = locationResult.getLocations().get(0);
                LocationListenerHolder listenerHolder = (LocationListenerHolder) this.target;
                Context context3 = listenerHolder.context;
                // Fixes that fail the a.e and isMockEnabled check are reported to the service as
                // mockLocationError instead of being passed on.
                if ((com.google.android.gms.common.wrappers.a.e(location5) && ((PreferenceStore) listenerHolder.preferences).isMockEnabled()) || !com.google.android.gms.common.wrappers.a.e(location5)) {
                    LocationListenerHolder.a(listenerHolder, location5);
                    return;
                } else {
                    ((RoamLocationService) listenerHolder.service).reportError(IconLayout.mockLocationError());
                    return;
                }
            case 5:
                // The Collection returned by a.c is forwarded in a single invoke call, and only
                // when it is non-empty.
                Collection locations = com.google.android.gms.common.wrappers.a.c(locationResult);
                if (!locations.isEmpty()) {
                    ((LocationSender) this.target).invoke(locations);
                    return;
                }
                return;
            default:
                // A null result or a null last location is ignored rather than emitted.
                if (locationResult == null || locationResult.getLastLocation() == null) {
                    return;
                }
                Location lastLocation2 = locationResult.getLastLocation();
                ObservableEmitter z = (ObservableEmitter) this.target;
                if (lastLocation2 == null) {
                    z.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
                    return;
                } else {
                    // A disposed emitter is skipped, so fixes that arrive after the subscriber has
                    // gone never reach onNext.
                    if (z.isDisposed()) {
                        return;
                    }
                    z.onNext(lastLocation2);
                    return;
                }
        }
    }
}
