/*
 * Drives location tracking for a RoamLocationService, either through the fused provider client or
 * through LocationManager, as chosen by a.m0(context). Each registration path first checks
 * a.F(context). startLocationUpdates maps the desiredAccuracy setting to a fused priority or a
 * provider name and registers fusedCallback or gpsListener; stopUpdates unregisters both. When
 * verify_source is on, gpsListener keeps a GNSS fix in lastLocation, and requestNetworkUpdates
 * registers networkListener for a network fix to compare it against. reportLocation throttles
 * fixes by the stored update interval, keeps the compass running, and hands the fix and heading to
 * the service.
 */
package com.valnetia.sdk.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.wrappers.a;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamLocationService;
import org.velrolia.klara.common.IconLayout;

public final class GpsLocationTracker {

    /**
     * This is the maximum distance in metres, as returned by Location.distanceTo, between a GNSS
     * fix and a network fix for the GNSS fix to be reported.
     */
    static final int LOCATION_RADIUS = 100;

    public final FusedLocationCallback fusedCallback = new FusedLocationCallback(this, 0);
    /**
     * requestNetworkUpdates registers this listener, and its own mode-0 handler removes it after
     * one usable fix.
     */
    public final TrackerLocationListener networkListener = new TrackerLocationListener(this, 0);
    /**
     * Registered on the LocationManager path of startLocationUpdates and removed by stopUpdates.
     */
    public final TrackerLocationListener gpsListener = new TrackerLocationListener(this, 1);

    /**
     * GNSS fix waiting for network verification. gpsListener writes it when verify_source is set,
     * and networkListener reads it.
     */
    public Location lastLocation;
    /**
     * Registered through fusedRequestClient by the fused path of startDelayedUpdates.
     */
    public final FusedLocationCallback fusedGpsListener = new FusedLocationCallback(this, 1);
    public final GpsLocationListener gpsOnlyListener = new GpsLocationListener(this);
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * fusedClient belongs to startLocationUpdates and stopUpdates; fusedRequestClient belongs to
     * startDelayedUpdates.
     */
    public FusedLocationProviderClient fusedClient, fusedRequestClient;
    public LocationManager locationManager;
    public LocationManager networkManager;
    public LocationManager gpsManager;

    public Location fallbackLocation = null;
    /**
     * startDelayedUpdates posts this on the main-looper handler 3 s after it starts a request.
     */
    public final com.google.android.material.datepicker.k timeoutRunnable = new com.google.android.material.datepicker.k(9, this);

    public final RoamLocationService context;
    public final RoamLocationService service;
    public final PreferenceStore settings;

    /**
     * The service is passed twice: context is used for system services and preferences, service
     * for results and errors.
     */
    public GpsLocationTracker(RoamLocationService context, RoamLocationService service) {
        new FusedLocationCallback(this, 2);
        new TrackerLocationListener(this, 2);
        this.context = context;
        this.service = service;
        this.settings = PreferenceStore.getInstance(context);
    }

    /**
     * Picks the fix with the smallest accuracy radius. The comparison is strict, so ties keep the
     * earlier fix: accuracies 12, 8, 8 give the second fix. An empty list makes get(0) throw.
     */
    public static Location bestLocation(GpsLocationTracker tracker, LocationResult locationResult) {
        Location bestResult = locationResult.getLocations().get(0);
        float bestAccuracy = bestResult.getAccuracy();

        for (Location location : locationResult.getLocations()) {
            if (location.getAccuracy() < bestAccuracy) {
                bestResult = location;
                bestAccuracy = location.getAccuracy();
            }
        }

        return bestResult;
    }

    /**
     * Registers networkListener for network-provider fixes on the main looper, with no time or
     * distance minimum. If a.F(context) is false, nothing is registered.
     */
    public static void requestNetworkUpdates(GpsLocationTracker t) {
        Context context = t.context;

        if (a.F(context)) {
            t.networkManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            t.networkManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, t.networkListener, Looper.getMainLooper());
        }
    }

    /**
     * True when a.e(location) is false, or when it is true and isMockEnabled() is set.
     */
    public final boolean isLocationUsable(Location location) {
        return (a.e(location) && settings.isMockEnabled()) || !a.e(location);
    }

    public final void startLocationUpdates(int timeInterval, int distanceInterval) {
        int priority, accuracy;
        Context context = this.context;
        boolean useFused = a.m0(context);
        PreferenceStore settings = this.settings;
        RoamLocationService service = this.service;
        if (useFused) {
            // If a.F(context) is false, the service receives the location-unavailable error and no
            // client is created or registered.
            if (!a.F(context)) {
                service.reportError(IconLayout.locationUnavailableError());
                return;
            }
            fusedClient = LocationServices.getFusedLocationProviderClient(context);

            // A positive interval is converted to milliseconds: 5 gives 5000 ms. Zero or a
            // negative value leaves 0 ms and switches to distance-based updates below.
            long updateInterval = 0L;
            if (timeInterval > 0)
                updateInterval = timeInterval * 1000L;

            // The stored desiredAccuracy string goes through two conversions into an index of
            // AccuracySwitchMap.indices. Cases 1 to 3 give high, balanced and low-power priority,
            // and any other result throws IllegalArgumentException before any request is made.
            accuracy = com.google.firebase.installations.remote.e.s(((PreferenceStore) settings.delegate).getString2("desiredAccuracy"));

            switch (AccuracySwitchMap.indices[androidx.constraintlayout.solver.j.d(accuracy)]) {
                case 1:
                    priority = Priority.PRIORITY_HIGH_ACCURACY;
                    break;

                case 2:
                    priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;

                case 3:
                    priority = Priority.PRIORITY_LOW_POWER;
                    break;

                default:
                    throw new IllegalArgumentException();
            }

            LocationRequest.Builder builder = new LocationRequest.Builder(priority, updateInterval);
            builder.setMinUpdateIntervalMillis(updateInterval);
            // The distance filter applies only when no time interval was given, so a request never
            // sets both limits.
            if (timeInterval <= 0)
                builder.setMinUpdateDistanceMeters(distanceInterval);

            fusedClient.requestLocationUpdates(builder.build(), fusedCallback, Looper.getMainLooper());
        } else {
            String provider;

            if (!a.F(context)) {
                service.reportError(IconLayout.locationUnavailableError());
                return;
            }

            accuracy = com.google.firebase.installations.remote.e.s(((PreferenceStore) settings.delegate).getString2("desiredAccuracy"));
            // This uses the same index as the fused path, but 2 picks the network provider, 3 the
            // passive provider, and 1 or any other value GPS, so this switch never throws.
            switch (AccuracySwitchMap.indices[androidx.constraintlayout.solver.j.d(accuracy)]) {
                case 2:
                    provider = LocationManager.NETWORK_PROVIDER;
                    break;

                case 3:
                    provider = LocationManager.PASSIVE_PROVIDER;
                    break;

                default:
                    provider = LocationManager.GPS_PROVIDER;
            }

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            TrackerLocationListener listener = gpsListener;
            // Exactly one limit is non-zero. For example, (10, 50) asks for a fix every 10000 ms
            // with distance 0, while (0, 50) asks for one per 50 m of movement.
            if (timeInterval > 0) {
                long updateInterval = timeInterval * 1000L;
                locationManager.requestLocationUpdates(provider, updateInterval, 0, listener, Looper.getMainLooper());
            } else {
                locationManager.requestLocationUpdates(provider, 0L, (float) distanceInterval, listener, Looper.getMainLooper());
            }
        }
    }

    public final void reportLocation(Location location) {
        PreferenceStore settings = this.settings;
        int updateInterval = settings.getUpdateInterval();
        RoamLocationService service = this.service;
        if (updateInterval > 0) {
            // fixes arriving sooner than half the update interval are skipped
            int halfInterval = (settings.getUpdateInterval() * 1000) / 2;
            // With an interval of 10 s the threshold is 5000 ms: a fix 4000 ms after
            // settings.getLastLocation() is dropped, and one 5000 ms after it passes.
            if ((location.getTime() - settings.getLastLocation().getTime()) >= halfInterval) {
                Context context = this.context;
                CompassManager compass = CompassManager.getInstance(context);
                try {
                    // Sensors are registered on the first fix that gets this far, and only if
                    // canRegister() allows it.
                    if (!compass.registered && compass.canRegister()) {
                        compass.registerSensors();
                    }
                    if (compass.registered) {
                        // re-arm the compass 30 s timer
                        com.google.android.material.datepicker.k pending = compass.timeoutTask;
                        // The old timeout is cancelled before a new one is posted, so each passing
                        // fix pushes the 30 s deadline back rather than queueing another task.
                        if (pending != null) {
                            Handler compassHandler = compass.handler;
                            if (compassHandler != null) {
                                compassHandler.removeCallbacks(pending);
                                compass.timeoutTask = null;
                            }
                        }
                        com.google.android.material.datepicker.k runnable = compass.timeoutTask = new com.google.android.material.datepicker.k(8, compass);
                        compass.handler.postDelayed(runnable, 30000L);
                    }
                    // CompassManager.heading is a static read, so the fix carries the last stored
                    // heading even when the sensors are not registered.
                    service.filterLocation(location, CompassManager.heading);
                } catch (Exception ignored) {
                    // the fix is dropped when the compass fails
                }
            }
        } else {
            // Without a positive update interval, every fix takes the same compass steps with no
            // throttling.
            Context context = this.context;
            CompassManager compass = CompassManager.getInstance(context);
            try {
                if (!compass.registered && compass.canRegister()) {
                    compass.registerSensors();
                }
                if (compass.registered) {
                    // re-arm the compass 30 s timer
                    com.google.android.material.datepicker.k pending = compass.timeoutTask;
                    if (pending != null) {
                        Handler compassHandler = compass.handler;
                        if (compassHandler != null) {
                            compassHandler.removeCallbacks(pending);
                            compass.timeoutTask = null;
                        }
                    }
                    com.google.android.material.datepicker.k runnable = compass.timeoutTask = new com.google.android.material.datepicker.k(8, compass);
                    compass.handler.postDelayed(runnable, 30000L);
                }
                service.filterLocation(location, CompassManager.heading);
            } catch (Exception ignored) {
                // the fix is dropped when the compass fails
            }
        }
    }

    /**
     * Removes only gpsListener and fusedCallback and nulls their handles, so a second call does
     * nothing. networkListener, fusedGpsListener and gpsOnlyListener are not touched here.
     */
    public final void stopUpdates() {
        LocationManager manager;
        if ((manager = locationManager) != null) {
            manager.removeUpdates(gpsListener);
            locationManager = null;
        }

        FusedLocationProviderClient client;
        if ((client = fusedClient) != null) {
            client.removeLocationUpdates(fusedCallback);
            fusedClient = null;
        }
    }

    /**
     * Requests high-accuracy fixes with a 1000 ms interval, minimum interval, maximum delay and
     * maximum age, waiting for an accurate fix. timeoutRunnable is posted 3 s later on both paths.
     */
    public final void startDelayedUpdates() {
        Context context = this.context;
        boolean useFused = a.m0(context);
        Handler handler = this.handler;
        com.google.android.material.datepicker.k timeoutRunnable = this.timeoutRunnable;
        if (useFused) {
            if (!a.F(context)) return;
            fusedRequestClient = LocationServices.getFusedLocationProviderClient(context);
            // Both checks take constant arguments and always pass.
            Preconditions.checkArgument(1000L >= 0L, "intervalMillis must be greater than or equal to 0");
            Preconditions.checkArgument(1000L == -1L || 1000L >= 0L,
                    "minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL");
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).setMinUpdateIntervalMillis(1000L).setMaxUpdateDelayMillis(1000L).setWaitForAccurateLocation(true).setMaxUpdateAgeMillis(1000L).build();
            handler.postDelayed(timeoutRunnable, 3000L);
            fusedRequestClient.requestLocationUpdates(request, fusedGpsListener, Looper.getMainLooper());
        } else if (a.F(context)) {
            handler.postDelayed(timeoutRunnable, 3000L);
            gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsOnlyListener, Looper.getMainLooper());
        }
    }
}
