/*
 * Runs as a sticky Android service that takes location fixes, screens them, and passes accepted
 * ones to locationSender and StopDetector. A fix enters at filterLocation, which can run motion
 * verification or device checks (network, root, motion rules, Bluetooth, USB) and reports GS401
 * errors. Fixes that pass go to checkAccuracy and then to processLocationUpdate, which applies
 * custom-mode geofence rules for tracking type 3, or else buffers poor fixes and ends in
 * processLocation. Flags in PreferenceStore steer the flow, along with shared state:
 * distanceFilter, accuracyWarningShown, the pending buffer and the static geofenceOverride.
 * onCreate must build the collaborators and start updates before any fix arrives; onDestroy
 * detaches listeners, exports stored locations and stops tracking.
 */
package com.valnetia.sdk.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.H;
import androidx.appcompat.widget.LocationListenerHolder;
import androidx.appcompat.widget.w;
import androidx.constraintlayout.solver.g;
import androidx.core.app.h;
import androidx.emoji2.text.ActivityRecognitionRequester;
import androidx.transition.LocationNoiseFilter;

import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.obrazo.sdk.utils.location.ProviderLocationListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.core.ApiCompat;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.core.batch.BatchCsvExporter;
import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.core.gps.CompassManager;
import com.valnetia.sdk.core.gps.GpsLocationTracker;
import com.valnetia.sdk.core.gps.LocationFix;
import com.valnetia.sdk.core.gps.LocationTracker;
import com.valnetia.sdk.exception.SdkException;
import com.valnetia.sdk.models.DistanceFilters;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;
import org.velrolia.klara.common.IconLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

public class RoamLocationService extends Service {

    /**
     * Every flag and number the service reads comes from this store. Boolean and int flags are
     * read through its delegate cast back to PreferenceStore; tracking type, update interval and
     * last location come from getType, getUpdateInterval and getLastLocation.
     */
    public PreferenceStore preferences;

    /**
     * Static, so every instance of the service shares it. onCreate sets it to true.
     * processLocationUpdate clears it after a custom-mode geofence is set up or a fix is rejected,
     * so it lets the first custom-mode fixes through weaker checks.
     */
    public static boolean geofenceOverride = true;
    public w locationSender;
    public LocationListenerHolder locationListenerHolder;
    public LocationDatabase logger;
    public Context context;
    public GpsLocationTracker gpsController;
    public LocationTracker gpsSessionManager;
    public LocationNoiseFilter noiseFilter;
    /**
     * The distance filter that gpsController was last started with. processLocation compares each
     * newly computed filter against it to decide whether to restart updates.
     */
    public int distanceFilter = 0;
    /**
     * Lets checkAccuracy drop only one failing fix in a row. It is set when a fix is dropped and
     * reset by processLocationUpdate when a fix goes through.
     */
    public boolean accuracyWarningShown = false;
    public boolean trackingActive = true;
    public SystemEventReceiver providerChangeReceiver;
    public H activityReceiver;
    /**
     * Motion state that the verify_motion rules in filterLocation compare against the fix's speed.
     * It is set to "stop" here and again in onCreate.
     */
    public String currentState = "stop";

    /**
     * Poor-accuracy fixes held back by processLocationUpdate, each mapped to the accuracy value
     * passed in with it. It grows to at most six entries before it is flushed.
     */
    public final HashMap<Location, Float> pendingLocations = new HashMap<>();
    /**
     * Fixes gathered during motion verification. filterLocation examines them once five are
     * present, and startLocationUpdates empties the list at the start of each verification run.
     */
    public final ArrayList<Location> recentLocations = new ArrayList<>(5);
    /**
     * Reused scratch queue for picking one buffered fix. It is filled from pendingLocations,
     * peeked and then cleared, so it holds nothing between calls. Its ordering comes from the
     * comparator passed here.
     */
    public final PriorityQueue<LocationAccuracyEntry> locationQueue = new PriorityQueue<>(6, new g(5));


    /**
     * START_STICKY asks the system to recreate the service after it is killed. The incoming intent
     * is not read, so a restart with a null intent is handled the same way.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Switches between two modes with a dead band between them. Example: (50, 90) passes both
     * tests and resumes GPS updates if they were paused. (70, 70) passes the outer test but not
     * the inner one, so nothing changes. (98, 10) fails the outer test and pauses gpsController in
     * favour of LocationTracker.startUpdates(1). Any exception leaves the state as it was.
     */
    public final void updateActivityStatus(int stationaryEvidence, int movingEvidence) {
        int movingThreshold = 60;
        int stationaryThreshold = 95;

        try {
            if (stationaryEvidence <= stationaryThreshold && movingEvidence >= movingThreshold) {
                // The thresholds are reassigned for the inner test, so resuming needs stronger
                // evidence than the outer test: stationary below 60 and moving above 85.
                movingThreshold = 85;
                stationaryThreshold = 60;

                if (stationaryEvidence < stationaryThreshold && movingEvidence > movingThreshold) {
                    // activity_status true marks the state left by the else branch below, where
                    // gpsController was stopped. Updates restart only from that state, so repeated
                    // moving readings do nothing.
                    if (((PreferenceStore) preferences.delegate).getBoolean2("activity_status")) {
                        ((PreferenceStore) preferences.delegate).putBoolean("activity_status", false);
                        startLocationUpdates();
                    }
                }

            } else {
                // Entered when stationary evidence exceeds 95 or moving evidence is under 60. The
                // flag check makes this switch happen once, until the moving branch clears the
                // flag again.
                if (!(((PreferenceStore) preferences.delegate).getBoolean2("activity_status"))) {
                    ((PreferenceStore) preferences.delegate).putBoolean("activity_status", true);
                    LocationTracker.getInstance(context).startUpdates(1);
                    if (gpsController != null) {
                        gpsController.stopUpdates();
                    }
                }
            }
        } catch (Exception exception) {
            // Activity status stays unchanged on failure
        }
    }

    /**
     * Filter location before processing.
     */
    public final void filterLocation(Location location, float originalAccuracy) {
        // Each check below that fails reports a GS401 error and returns, so the fix never reaches
        // checkAccuracy. With none of the five flags set, the fix goes straight to checkAccuracy.
        // Any exception drops the fix.
        try {
            if ((((PreferenceStore) preferences.delegate).getBoolean2("network")
                    || ((PreferenceStore) preferences.delegate).getBoolean2("rooted")
                    || ((PreferenceStore) preferences.delegate).getBoolean2("verify_motion")
                    || ((PreferenceStore) preferences.delegate).getBoolean2("bluetooth")
                    || ((PreferenceStore) preferences.delegate).getBoolean2("external_accessories"))) {
                // While motion tracking runs, collect locations and check that they are not all identical
                if (((PreferenceStore) preferences.delegate).getBoolean2("motion_tracking")) {
                    // The call that arrives with five fixes already collected makes the decision.
                    // The fix arriving now is not added to the list; it is passed on only if the
                    // five stored fixes differ.
                    if (recentLocations.size() == 5) {

                        boolean allSame = true;
                        if (!recentLocations.isEmpty()) {
                            double firstLat = recentLocations.get(0).getLatitude();
                            double firstLon = recentLocations.get(0).getLongitude();
                            for (int i = 1; i < recentLocations.size(); i++) {
                                if (recentLocations.get(i).getLatitude() != firstLat || recentLocations.get(i).getLongitude() != firstLon) {
                                    allSame = false;
                                    break;
                                }
                            }
                        }
                        // Five identical coordinates are treated as unverified. Whichever listener
                        // was set, fused or plain GPS, is detached, and motion_tracking is cleared
                        // so later fixes skip this block.
                        if (allSame) {
                            reportError(new ErrorInfo("GS401","GNSS Location not verified with motion sensors."));

                            if (locationListenerHolder.locationManager != null) {
                                ((LocationManager) locationListenerHolder.locationManager).removeUpdates((ProviderLocationListener) locationListenerHolder.providerListener);
                            }
                            if (locationListenerHolder.fusedClient != null) {
                                ((FusedLocationProviderClient) locationListenerHolder.fusedClient).removeLocationUpdates((LocationUpdateCallback) locationListenerHolder.fusedCallback);
                            }
                            ((PreferenceStore) preferences.delegate).putBoolean("motion_tracking", false);
                        } else {
                            // The current fix is passed on before the verification listeners are
                            // removed. restartLocationUpdates then resumes normal tracking without
                            // re-entering verification, which startLocationUpdates would do while
                            // verify_motion is set.
                            checkAccuracy(location, originalAccuracy);
                            if (locationListenerHolder.locationManager != null) {
                                ((LocationManager) locationListenerHolder.locationManager).removeUpdates((ProviderLocationListener) locationListenerHolder.providerListener);
                            }
                            if (locationListenerHolder.fusedClient != null) {
                                ((FusedLocationProviderClient) locationListenerHolder.fusedClient).removeLocationUpdates((LocationUpdateCallback) locationListenerHolder.fusedCallback);
                            }
                            ((PreferenceStore) preferences.delegate).putBoolean("motion_tracking", false);
                            restartLocationUpdates();
                        }
                    } else {
                        recentLocations.add(location);
                    }
                    return;
                }

                // Check if the network is enabled.
                if (((PreferenceStore) preferences.delegate).getBoolean2("network")) {
                    Context context = this.context;
                    TelephonyManager telephonyManager = null;
                    // Without READ_PHONE_STATE the manager stays null, and the fix is rejected as
                    // if no network were present.
                    if (h.a(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    }
                    if (telephonyManager != null) {
                        boolean isSimReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                        boolean isInRoaming = telephonyManager.isNetworkRoaming();
                        boolean hasNetworkType = telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;

                        // A network counts as present when the SIM is ready and either the device
                        // is roaming or a network type is known. For example, a ready SIM with
                        // NETWORK_TYPE_UNKNOWN and no roaming is rejected.
                        if (!(isSimReady && (isInRoaming || hasNetworkType))) {
                            reportError(new ErrorInfo("GS401","Network is disabled. Please enable a network connection to start tracking."));
                            return;
                        }
                    } else {
                        reportError(new ErrorInfo("GS401","Network is disabled. Please enable a network connection to start tracking."));
                        return;
                    }
                }
                // Check if the device is rooted.
                if (((PreferenceStore) preferences.delegate).getBoolean2("rooted")) {
                    if (IconLayout.isDeviceRooted(this.context)) {
                        reportError(new ErrorInfo("GS401","The device is either rooted or jailbroken."));
                        return;
                    }
                }
                // Check if user is trying to fake their location.
                if (((PreferenceStore) preferences.delegate).getBoolean2("verify_motion")) {
                    String str = currentState;
                    // The fix is compared with the last stored location. An exception while
                    // reading or using it is caught by the outer handler and drops the fix.
                    Location lastLocation = preferences.getLastLocation();

                    // Converts metres per second to km/h and truncates the result, so 0.25 m/s
                    // becomes 0 and 5 m/s becomes 18.
                    int speedKph = (int) (location.getSpeed() * 3.6);
                    float distance = location.distanceTo(lastLocation);
                    // Whole seconds between the two fixes. Math.max keeps the divisor at least 1,
                    // so identical or reversed timestamps do not divide by zero. averageSpeed
                    // comes out in metres per second.
                    long time = (location.getTime() - lastLocation.getTime()) / 1000L;
                    int averageSpeed = (int) (distance / Math.max(1L, time));
                    // A fix passes if any rule holds. Rule 1: its speed matches currentState. Rule
                    // 2: it lies within 100 m of the last fix. Rule 3: it moves while the state is
                    // stop and the average speed is under 250 m/s. Rule 4: it is still while the
                    // state is moving and lies 100 to 200 m away. Example: state stop, speed 5 m/s
                    // (18 km/h), 300 m in 10 s gives an average of 30, so rule 3 passes.
                    boolean rule1 = ((speedKph > 1 && "moving".equals(str)) || (speedKph <= 1 && "stop".equals(str)));
                    boolean rule2 = (distance <= 100);
                    boolean rule3 = (speedKph > 1 && "stop".equals(str) && averageSpeed < 250);
                    boolean rule4 = (speedKph <= 1 && "moving".equals(str) && distance >= 100 && distance <= 200);
                    // Example of a rejection: state moving, speed 0 and 500 m away fails all four
                    // rules.
                    if (!(rule1 || rule2 || rule3 || rule4)) {
                        reportError(new ErrorInfo("GS401","GNSS Location not verified with motion sensors."));
                        return;
                    }

                }
                // Check if Bluetooth is enabled on the device.
                if (((PreferenceStore) preferences.delegate).getBoolean2("bluetooth")) {
                    // An enabled adapter blocks tracking. A device where getDefaultAdapter returns
                    // null passes.
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    if (bt != null && bt.isEnabled()) {
                        reportError(new ErrorInfo("GS401","Bluetooth is enabled. Please disable Bluetooth to start tracking."));
                        return;
                    }
                }

                // Check if external accessory is connected to the device.
                if (((PreferenceStore) preferences.delegate).getBoolean2("external_accessories")) {
                    // Registering a null receiver returns the current sticky USB_STATE broadcast
                    // without subscribing to it. A missing intent or missing extras passes the
                    // check.
                    Intent usbIntent = this.context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
                    if (usbIntent != null && usbIntent.getExtras() != null) {
                        if (usbIntent.getExtras().getBoolean("connected", false)) {
                            reportError(new ErrorInfo("GS401","An external accessory is connected. Please disconnect the accessory to start tracking."));
                            return;
                        }
                    }
                }
                checkAccuracy(location, originalAccuracy);
            } else {
                checkAccuracy(location, originalAccuracy);
            }
        } catch (Exception exception) {
            // The location is dropped on failure
        }
    }

    /**
     * Final stage for fixes from the non-custom path of processLocationUpdate. Its callers in this
     * class pass the fix's truncated speed as eventType into
     * DistanceFilters.computeDistanceFilter.
     */
    public final void processLocation(Location location, int eventType, float originalAccuracy) {
        boolean discardBackgroundLocations;
        LocationFix f;
        try {
            // Update filter for this location
            int newDistanceFilter = DistanceFilters.computeDistanceFilter(
                    preferences, location, eventType);

            // If the distance filter hasn't changed, continue with normal processing
            if (distanceFilter != newDistanceFilter) {
                // A changed distance filter restarts gpsController with that filter and returns,
                // so this fix is dropped. The next fix that yields the same filter continues
                // below.
                if (gpsController != null) {
                    gpsController.stopUpdates();
                }

                distanceFilter = newDistanceFilter;
                logger.addLogEntry("Distance filter updated:  " + distanceFilter);
                gpsController.startLocationUpdates(0, distanceFilter);
                return;
            }

            // Computed before the noise filter and handed on as a flag to locationSender.d, rather
            // than stopping processing here.
            discardBackgroundLocations = shouldDiscardLocation(location);

            // The noise filter returns a LocationFix. Its available field decides acceptance, and
            // provider is used only in log lines.
            f = noiseFilter.c(location);
        } catch (Exception exception) {
            return;
        }

        String provider = f.provider;

        try {
            boolean accept = f.available;

            if (accept) {
                // Above 0.3 the fix is sent as moving, with 2 as the second argument. Fixes coming
                // through processLocationUpdate already carry their km/h value as speed.
                if (location.getSpeed() > 0.3f) {
                    locationSender.d(location, 2, originalAccuracy, discardBackgroundLocations, null);
                } else {
                    // Slow fixes are stop candidates. A fix near the backup geofence goes to
                    // StopDetector.handleBackupStop. Otherwise it is sent with 1 and recorded with
                    // StopDetector, unless isGlobalDuplicate reports it, in which case it is only
                    // logged.
                    if (StopDetector.isNearBackupGeofence(location)) {
                        StopDetector.getInstance(this).handleBackupStop(location, originalAccuracy);
                    } else {
                        if (!StopDetector.isGlobalDuplicate(location)) {
                            locationSender.d(location, 1, originalAccuracy, discardBackgroundLocations, null);
                            StopDetector.recordGlobalLocation(location);
                        } else {
                            SdkManager.log(Log.ERROR, "RoamLocationService", "Skipping duplicate stop location based on global coordination");
                        }
                    }
                }
            } else {
                SdkManager.log(Log.ERROR, "RoamLocationService", "Location rejected by noise filter: " + provider);
                logger.addLogEntry("Location rejected by noise filter: " + provider);
                // A rejected fix makes gpsController start delayed updates, as dropped fixes do
                // elsewhere in this class.
                gpsController.startDelayedUpdates();
            }
        } catch (Exception exception) {
            // The location is dropped on failure
        }
    }


    /**
     * Flags a fix as a jump when it arrives soon after the stored last location yet implies an
     * implausible speed. The result only marks the fix; processLocation still sends it.
     */
    public final boolean shouldDiscardLocation(Location location) {
        try {
            float speedKmh = (int) (location.getSpeed() * 3.6);
            boolean isMoving = Math.round(speedKmh) != 0;
            // Milliseconds since the last stored fix, held as a float. The next line divides it by
            // 1000 to get seconds.
            float intervalMillis = location.getTime() - preferences.getLastLocation().getTime();
            float currentSpeedKmToHr = (int) (location.distanceTo(preferences.getLastLocation()) / (intervalMillis / 1000.0F) * 3.6);
            boolean discard = false;
            // Only fixes less than 1.5 s after the previous one are judged, and the implied speed
            // must exceed 350 km/h. Example: 200 m in 1000 ms gives 200 / 1.0 * 3.6 = 720, so the
            // fix is discarded; 20 m in the same time gives 72 and the fix is kept.
            if (intervalMillis < 1500) {
                boolean isDrivingSpeed = currentSpeedKmToHr > 350;
                if (isDrivingSpeed) {
                    discard = true;
                    // When the fix is discarded and its own speed rounds to 0, delayed updates are
                    // also requested.
                    if (!isMoving) {
                        gpsController.startDelayedUpdates();
                    }
                    logger.addLogEntry("Discard location: " + "true" + "--" + intervalMillis + "--" + currentSpeedKmToHr);
                } else {
                    logger.addLogEntry("Discard location: " + "false" + "--" + intervalMillis + "--" + currentSpeedKmToHr);
                }

            } else {
                logger.addLogEntry("Discard location: " + "false" + "--" + intervalMillis + "--" + currentSpeedKmToHr);
            }
            return discard;
        } catch (Exception exception) {
            logger.addLogEntry("Discard location: " + "false");
            return false;
        }

    }

    /**
     * Splits on tracking type. Type 3 uses the custom rules below; every other type buffers poor
     * fixes and ends in processLocation.
     */
    public final void processLocationUpdate(Location location, float originalAccuracy) {
        // Resetting the flag lets checkAccuracy drop the next failing fix again.
        accuracyWarningShown = false;
        float speedKmh = (int) (location.getSpeed() * 3.6);
        // The fix's speed is overwritten with its truncated km/h value. All later code in this
        // path, including processLocation and the stored pending fixes, therefore sees km/h.
        location.setSpeed(speedKmh);
        if (preferences.getType() == 3) {
            // With a custom update interval, accepted fixes are sent as moving with the discard
            // flag false. Rejected ones are only logged, with no delayed update.
            if (preferences.getUpdateInterval() != 0) {
                LocationFix result = noiseFilter.c(location);

                String provider = result.provider;
                boolean accept = result.available;
                if (accept) {
                    locationSender.d(location, 2, originalAccuracy, false, null);
                } else {
                    SdkManager.log(Log.ERROR, "RoamLocationService", "CUSTOM time-based: Location rejected by noise filter: " + provider);
                    logger.addLogEntry("CUSTOM time-based: Location rejected by noise filter: " + provider);
                }
            } else {
                boolean discardBackgroundLocations = shouldDiscardLocation(location);
                // Only check for geofence_exit when location has good accuracy or when geofenceOverride is true
                if (((PreferenceStore) preferences.delegate).getBoolean2("geofence_exit") &&
                        ((Math.round(location.getSpeed()) != 0 && location.getAccuracy() <= 50) || geofenceOverride)) {
                    LocationFix result;
                    try {
                        result = noiseFilter.c(location);
                    } catch (Exception exception) {
                        return;
                    }

                    String provider = result.provider;

                    try {
                        boolean accept = result.available;

                        // A noise-rejected fix still proceeds while geofenceOverride is true and
                        // accuracy is at most 100. Otherwise it is dropped, delayed updates start
                        // and the override is cleared. For example, accuracy 120 with the override
                        // on is dropped.
                        if (!accept && (!geofenceOverride || !(location.getAccuracy() <= 100))) {
                            SdkManager.log(Log.ERROR, "RoamLocationService", "CUSTOM mode: Location rejected by noise filter: " + provider);
                            logger.addLogEntry("CUSTOM mode: Location rejected by noise filter: " + provider);
                            gpsController.startDelayedUpdates();
                            geofenceOverride = false;
                            return; // Exit early if location filters out for custom mode
                        }

                        // When a.m0(this) is false, no geofence is set and geofenceOverride stays
                        // true, but the fix is still sent below.
                        if (com.google.android.gms.common.wrappers.a.m0(this)) {
                            // A stored stopDuration of 0 falls back to 30. The radius comes from
                            // the distanceFilter preference, not from the distanceFilter field.
                            int stopDuration = ((PreferenceStore) preferences.delegate).getInt2("stopDuration");
                            if (stopDuration == 0) {
                                stopDuration = 30; // Default stop duration
                            }
                            StopDetector.getInstance(this)
                                    .setupGeofence(
                                            location,
                                            ((PreferenceStore) preferences.delegate).getInt2("distanceFilter"),
                                            stopDuration
                                    );
                            // Only disable geofenceOverride after successful geofence setup
                            geofenceOverride = false;
                        } else {
                            SdkManager.log(Log.DEBUG, "GS408", "PlayServices error");
                        }
                        // Only send location after geofence setup attempt
                        locationSender.d(location, 2, originalAccuracy, discardBackgroundLocations, null);
                    } catch (Exception exception) {
                        // The location is dropped on failure
                    }

                } else if (((PreferenceStore) preferences.delegate).getBoolean2("geofence_exit") &&
                        ((Math.round(location.getSpeed()) != 0 && location.getAccuracy() > 50) || geofenceOverride)) {
                    gpsController.startDelayedUpdates();
                }
            }
        } else {
            // Fixes without a positive accuracy are ignored.
            if (location.getAccuracy() <= 0) {
                return;
            }
            int trackingType = preferences.getType();
            // Accuracy limit by tracking type: 1 allows 75, 0 allows 100, and any other type
            // allows 50.
            int accuracy = 50;
            if (trackingType == 1) {
                accuracy = 75;
            } else if (trackingType == 0) {
                accuracy = 100;
            }
            // Buffers poor fixes. A put happens while the map holds five or fewer, so the sixth
            // poor fix brings the size to 6. The next fix, of any accuracy, then takes the flush
            // branch.
            if (location.getAccuracy() > accuracy && pendingLocations.size() <= 5) {
                gpsController.startDelayedUpdates();
                pendingLocations.put(location, originalAccuracy);
                return;
            } else if (pendingLocations.size() > 5) {
                // Flush: every buffered fix enters the queue and only its head survives. The head
                // gets its own geofence and processLocation call before the current fix is
                // handled.
                locationQueue.clear();
                for (Map.Entry<Location, Float> entry : ((Map<Location, Float>) pendingLocations).entrySet()) {
                    locationQueue.offer(new LocationAccuracyEntry(entry.getKey(), entry.getValue()));
                }

                HashMap<Location, Float> sortedMap = new HashMap<>();
                LocationAccuracyEntry highestAccuracyEntry = locationQueue.peek();
                if (highestAccuracyEntry != null) {
                    sortedMap.put(highestAccuracyEntry.location, highestAccuracyEntry.accuracy);
                }
                locationQueue.clear();
                pendingLocations.clear();

                pendingLocations.clear();

                for (Map.Entry<Location, Float> entry : sortedMap.entrySet()) {
                    Location storedLocation = entry.getKey();
                    float storedAccuracy = entry.getValue();

                    if (com.google.android.gms.common.wrappers.a.m0(this)) {
                        if (!com.google.android.gms.common.wrappers.a.d(this.context)) {
                            StopDetector stopDetector = StopDetector.getInstance(this);
                            // Geofence duration from the distance filter and the stored speed, 20 by default
                            long filter = distanceFilter;
                            double storedSpeed = (int) storedLocation.getSpeed();
                            // Duration = distanceFilter * 60 / speed / 1000 * 60, with speed
                            // already in km/h. Example: filter 100 and speed 10 give 6000 / 10 =
                            // 600, then / 1000 = 0.6, then * 60 = 36. A speed of 0 gives infinity
                            // or NaN in double arithmetic, which keeps the default of 20.
                            double duration = filter * 60L / storedSpeed / 1000.0 * 60.0;
                            int geofenceDuration = 20;
                            try {
                                if (!Double.isNaN(duration) && !Double.isInfinite(duration) && duration > 0.0) {
                                    geofenceDuration = (int) Math.round(duration);
                                }
                            } catch (Exception exception) {
                                // Keep the default duration
                            }
                            // Buffered fixes get radius 500 with the computed duration, while the
                            // current fix below uses 500 with a fixed 270.
                            stopDetector.setupGeofence(
                                    storedLocation,
                                    500,
                                    geofenceDuration);
                        }
                    } else {
                        SdkManager.log(Log.DEBUG, "GS408", "PlayServices error");
                    }

                    // The truncated km/h speed becomes processLocation's eventType.
                    int speed = (int) storedLocation.getSpeed();
                    processLocation(storedLocation, speed, storedAccuracy);
                }
            }
            // Reached after a flush or with a fix accurate enough to pass. Either way the buffer
            // is emptied, so poor fixes held before a good one are discarded.
            pendingLocations.clear();

            // Setting the geofence for the current fix requires a.m0(this) true and a.d(context)
            // false, the same gate used for buffered fixes.
            if (com.google.android.gms.common.wrappers.a.m0(this)) {
                if (!com.google.android.gms.common.wrappers.a.d(
                        this.context)) {
                    StopDetector.getInstance(this).setupGeofence(
                            location,
                            500,
                            270
                    );
                }
            } else {
                SdkManager.log(Log.DEBUG, "GS408", "PlayServices error");
            }
            int speed = (int) location.getSpeed();
            processLocation(location, speed, originalAccuracy);
        }
    }


    /**
     * Registers for provider changes and for three app actions. On API 26 and up both go through
     * ApiCompat.registerNotExportedReceiver. A new provider receiver is created on each call,
     * while the activity receiver is built only while the field is null.
     */
    public final void registerReceivers() {
        providerChangeReceiver = new SystemEventReceiver(1);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiCompat.registerNotExportedReceiver(this.context, providerChangeReceiver, filter);
        } else {
            this.context.registerReceiver(providerChangeReceiver, filter);
        }

        if (activityReceiver == null) {
            activityReceiver = new H(1, this);
            IntentFilter activityIntentFilter = new IntentFilter();
            activityIntentFilter.addAction("com.valnetia.android.ACTIVITY");
            activityIntentFilter.addAction("com.valnetia.android.VERIFY_MOVING");
            activityIntentFilter.addAction("com.valnetia.android.UPDATE_STATIONARY");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ApiCompat.registerNotExportedReceiver(this.context, activityReceiver, activityIntentFilter);
            } else {
                this.context.registerReceiver(activityReceiver, activityIntentFilter);
            }
        }
    }

    /**
     * Filter based on accuracy.
     *
     * @param location the location
     */
    public final void checkAccuracy(Location location, float originalAccuracy) {
        // A fix at exactly 0,0 latitude and longitude is ignored before any other check.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            return;
        }

        // With accuracyEngine off, every fix not at 0,0 goes straight to processLocationUpdate.
        if (((PreferenceStore) preferences.delegate).getBoolean2("accuracyEngine")) {
            long currentTimeMillis = new Date().getTime();
            long locationTimeMillis = location.getTime();
            // Stale means more than 10 s older than the wall clock.
            boolean isStaleLocation = currentTimeMillis - locationTimeMillis > 10000;
            boolean isAccuracyInvalid = location.getAccuracy() < 0;
            boolean
                    isAccuracyOutside = false;

            int trackingMode = preferences.getType();
            float locationAccuracy = location.getAccuracy();
            int maxAllowedAccuracy;

            // Type 3 reads its limit from the accuracyFilter preference, and unknown types use 50.
            // For example, type 1 with accuracy 80 exceeds 75.
            if (trackingMode == 2) {
                maxAllowedAccuracy = 50;
            } else if (trackingMode == 1) {
                maxAllowedAccuracy = 75;
            } else if (trackingMode == 0) {
                maxAllowedAccuracy = 100;
            } else if (trackingMode == 3) {
                maxAllowedAccuracy = ((PreferenceStore) preferences.delegate).getInt2("accuracyFilter");
            } else {
                maxAllowedAccuracy = 50;
            }
            isAccuracyOutside = locationAccuracy > maxAllowedAccuracy;

            if (isStaleLocation || isAccuracyInvalid || isAccuracyOutside) {
                // Only the first failing fix in a row is dropped, along with a delayed update
                // request. A second consecutive failing fix finds the flag set and continues to
                // processLocationUpdate, which resets it.
                if (!accuracyWarningShown) {
                    accuracyWarningShown = true;
                    gpsController.startDelayedUpdates();
                    return;
                }
            }
        }
        processLocationUpdate(location, originalAccuracy);
    }


    public final void startLocationUpdates() {
        // With verify_motion set, this starts a separate 5-second stream for the motion check in
        // filterLocation and returns without starting normal tracking.
        if (((PreferenceStore) preferences.delegate).getBoolean2("verify_motion")) {
            ((PreferenceStore) preferences.delegate).putBoolean("motion_tracking", true); // Enable motion verification
            recentLocations.clear();

            LocationListenerHolder listenerHolder = this.locationListenerHolder;
            Context serviceContext = (RoamLocationService) listenerHolder.context;
            // If a.m0 is true, the fused client is used with high accuracy, provided a.F also
            // holds. Otherwise a.F gates a GPS_PROVIDER request every 5 s with no minimum
            // distance. Either client is stored in listenerHolder so that filterLocation and
            // onDestroy can remove its updates.
            if (com.google.android.gms.common.wrappers.a.m0(serviceContext)) {
                if (com.google.android.gms.common.wrappers.a.F(serviceContext)) {
                    long intervalMillis = 5 * 1000L;
                    LocationRequest request = new LocationRequest.Builder(intervalMillis)
                            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                            .setMinUpdateIntervalMillis(intervalMillis)
                            .build();
                    FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(serviceContext);
                    listenerHolder.fusedClient = fusedClient;
                    fusedClient.requestLocationUpdates(request, (LocationUpdateCallback) listenerHolder.fusedCallback, Looper.getMainLooper());
                    return;
                }
            } else if (com.google.android.gms.common.wrappers.a.F(serviceContext)) {
                LocationManager locationManager = (LocationManager) serviceContext.getSystemService(Context.LOCATION_SERVICE);
                listenerHolder.locationManager = locationManager;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000L, 0.0F,
                        (ProviderLocationListener) listenerHolder.providerListener, Looper.getMainLooper());
            }

            return;
        }

        // Normal tracking. A positive update interval keeps the current distanceFilter. Otherwise
        // the filter is reset to the base value from DistanceFilters.distanceFilterFor with 0 and
        // used with interval 0.
        if (((PreferenceStore) preferences.delegate).getBoolean2("enable_compass")) {
            CompassManager.getInstance(context).registerSensors();
        }
        if (preferences.getUpdateInterval() > 0) {
            gpsController.startLocationUpdates(preferences.getUpdateInterval(), distanceFilter);
        } else {
            int baseFilter = DistanceFilters.distanceFilterFor(preferences, 0L);

            distanceFilter = baseFilter;
            gpsController.startLocationUpdates(0, distanceFilter);
        }
    }

    /**
     * Same start as the second half of startLocationUpdates. It skips the verify_motion branch, so
     * filterLocation can leave motion verification without starting it again.
     */
    public final void restartLocationUpdates() {
        if (((PreferenceStore) preferences.delegate).getBoolean2("enable_compass")) {
            CompassManager.getInstance(context).registerSensors();
        }
        if (preferences.getUpdateInterval() > 0) {
            gpsController.startLocationUpdates(preferences.getUpdateInterval(), distanceFilter);
        } else {
            int baseFilter = DistanceFilters.distanceFilterFor(preferences, 0L);

            distanceFilter = baseFilter;
            gpsController.startLocationUpdates(0, distanceFilter);
        }
    }


    /**
     * Errors go out through locationSender.c with the ErrorInfo and every other argument null or
     * 0.0. An SdkException is swallowed, so the calling check can simply return.
     */
    public final void reportError(ErrorInfo errorInfo) {
        try {
            locationSender.c(null, 0.0F, null, errorInfo, null, null, null);
        } catch (SdkException exception) {
            // Reporting failures are ignored
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Order matters: preferences, gpsController, locationListenerHolder and context must exist
        // before startLocationUpdates reads them. Any exception stops setup, leaving the fields
        // assigned after it unset, and is only logged.
        try {

            logger = LocationDatabase.getLogInstance(this);
            logger.addLogEntry("RoamLocationService:  onCreate");
            preferences = PreferenceStore.getInstance(this);
            locationSender = new w(this, 2);
            gpsController = new GpsLocationTracker(this, this);
            gpsSessionManager = new LocationTracker(this);
            locationListenerHolder = new LocationListenerHolder(this, this);
            context = this.getBaseContext();
            noiseFilter = new LocationNoiseFilter(context);
            startLocationUpdates();
            ((PreferenceStore) preferences.delegate).putBoolean("geofence_exit", true);
            geofenceOverride = true;
            currentState = "stop";

            boolean isOreoOrLater = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            // On API 26 and up with notification_enable set, the service runs in the foreground
            // under id 103, the same id onDestroy cancels.
            if (isOreoOrLater && ((PreferenceStore) preferences.delegate).getBoolean2("notification_enable")) {
                Notification notification = com.google.firebase.a.j(this);
                startForeground(103, notification); // 103 is ID
                SdkManager.log(Log.WARN, "Roam", "Info: Foreground service started");
                // Log service start for debugging
                logger.addLogEntry("RoamSdk foreground service: enabled");
            }


            // ActivityRecognitionRequester.b(context).d() runs when verify_motion is set, or when
            // a.d(context) holds and no positive update interval is set. In the second case
            // activity_status is also cleared.
            if (((PreferenceStore) preferences.delegate).getBoolean2("verify_motion")) {
                ActivityRecognitionRequester.b(context).d();
            } else if (com.google.android.gms.common.wrappers.a.d(context) && preferences.getUpdateInterval() <= 0) {
                ActivityRecognitionRequester.b(context).d();
                ((PreferenceStore) preferences.delegate).putBoolean("activity_status", false);
            }
            registerReceivers();

        } catch (Exception exception) {
            SdkManager.log(Log.DEBUG, "RoamLocationService", "locationService: " + exception.getMessage());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CompassManager.getInstance(context).unregisterSensors();
        
        if (providerChangeReceiver != null) {
            unregisterReceiver(providerChangeReceiver);
        }
        
        // activityReceiver is set to null so that a later registerReceivers call builds and
        // registers a fresh one.
        if (activityReceiver != null) {
            context.unregisterReceiver(activityReceiver);
            activityReceiver = null;
        }
        try {
            // Detaches whichever motion-verification listener startLocationUpdates attached.
            if (locationListenerHolder != null) {
                if (locationListenerHolder.locationManager != null) {
                    ((LocationManager) locationListenerHolder.locationManager).removeUpdates((ProviderLocationListener) locationListenerHolder.providerListener);
                }
                if (locationListenerHolder.fusedClient != null) {
                    ((FusedLocationProviderClient) locationListenerHolder.fusedClient).removeLocationUpdates((LocationUpdateCallback) locationListenerHolder.fusedCallback);
                }
            }
            // Stored locations are read from the location database and handed to
            // BatchCsvExporter.exportBatch before tracking stops.
            BatchCsvExporter exporter = BatchCsvExporter.getInstance(context);
            LocationDatabase.getLogInstance((Context) exporter.context).addLogEntry("callOnStopTracking: ");
            exporter.exportBatch(LocationDatabase.getLocationInstance((Context) BatchCsvExporter.instance.context).getLocationList());
            logger.addLogEntry("RoamLocationService:  onDestroy");
            // Notification 103 from onCreate is cancelled only when gpsController was still set.
            if (gpsController != null) {
                gpsController.stopUpdates();
                gpsController = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(103); // 103 is ID
                }
            }
            // Stops LocationTracker, which updateActivityStatus may have started, then calls c()
            // on the activity requester and stops this service's gpsSessionManager.
            LocationTracker.getInstance(context).stopUpdates();
            if (ActivityRecognitionRequester.b(context) != null) {
                ActivityRecognitionRequester.b(context).c();
            }
            gpsSessionManager.stopUpdates();
        } catch (Exception exception) {
            SdkManager.log(Log.DEBUG, "RoamLocationService", "locationService: " + exception.getMessage());
        }
    }

    /**
     * Returning null means clients cannot bind, so the service is controlled through start and
     * stop.
     */
    @Override
    public final IBinder onBind(Intent arg0) {
        return null;
    }
}
