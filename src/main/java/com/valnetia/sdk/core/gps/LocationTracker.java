package com.valnetia.sdk.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.WorkSource;

import androidx.appcompat.widget.w;

import com.obrazo.sdk.workers.y;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

/**
 * Periodic location updates — singleton.
 *
 * <p>Requests high-accuracy updates through the Fused Location Provider or,
 * on the fallback path, through LocationManager's GPS provider.
 */
public final class LocationTracker {

    /**
        * Callback for the GMS Fused Location Client.
    */
    public final com.obrazo.sdk.utils.location.LocationUpdateCallback fusedCallback = new com.obrazo.sdk.utils.location.LocationUpdateCallback(2, this);

        /**
         * LocationListener for the LocationManager fallback path.
         */
    public final com.obrazo.sdk.utils.location.ProviderLocationListener legacyListener = new com.obrazo.sdk.utils.location.ProviderLocationListener(2, this);


    public final Context context;
    public final PreferenceStore preferences;
    public final w locationHelper;
    public FusedLocationProviderClient fusedClient;
    public LocationManager locationManager;
 
    public static LocationTracker instance;
    

    /**
     * Returns the singleton {@code LocationTracker} instance.
     *
     * @param context Any context — application context is retained internally
     * @return Singleton instance
     */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }


    /**
     * Constructor — creates a new {@code LocationTracker}.
     *
     * @param context Application context
     */
    public LocationTracker(Context context) {
        // The application context is retained, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceStore.getInstance(context);
        this.locationHelper = new w(context, 2);
    }

    /**
     * Stops location updates from both the Fused and legacy providers.
     * Calls {@code removeUpdates()} on the {@link LocationManager} and
     * {@code removeLocationUpdates()} on the {@link FusedLocationProviderClient}.
     */
    public final void stopUpdates() {
        // Either client may be null if startUpdates never took that path. Each one is removed only
        // if set.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this.legacyListener);
        }
        if (this.fusedClient != null) {
            this.fusedClient.removeLocationUpdates(this.fusedCallback);
        }
    }

    /**
     * Starts location updates every {@code timeSec} seconds.
     *
     * @param timeSec Update interval in seconds
     */
    public final void startUpdates(int timeSec) {
        Context context = this.context;
        // The fused path is chosen only when m0 holds, and then updates start only if F also
        // holds. LocationManager is used only when m0 is false and F holds.
        if (com.google.android.gms.common.wrappers.a.m0(context)) {
            if (com.google.android.gms.common.wrappers.a.F(context)) {
                
                int priority = Priority.PRIORITY_HIGH_ACCURACY;

                // Long arithmetic avoids int overflow. For example, 30 s gives 30000 ms.
                long intervalMillis = (long) timeSec * 1000L;
                Preconditions.checkArgument(intervalMillis >= 0, "intervalMillis must be greater than or equal to 0");
                // -1 selects the implicit minimum, so the minimum update interval below equals the
                // interval.
                long minUpdateIntervalMillis = -1L;

                Preconditions.checkArgument(minUpdateIntervalMillis == -1 || 0 >= 0, "minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL");

                LocationRequest locationRequest =
                        new LocationRequest.Builder(priority, intervalMillis).setMinUpdateIntervalMillis(minUpdateIntervalMillis == -1 ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis)).setMaxUpdateDelayMillis(Math.max(0 , intervalMillis)).setWaitForAccurateLocation(true).setMaxUpdateAgeMillis(-1L == -1 ? intervalMillis : Long.MIN_VALUE).build();
                this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
                // Delivered on the main looper, so fusedCallback runs on the main thread.
                this.fusedClient.requestLocationUpdates(locationRequest, this.fusedCallback, Looper.getMainLooper());
            }
        } else if (com.google.android.gms.common.wrappers.a.F(context)) {
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS provider with a minimum distance of 0, so updates are driven by time alone, on
            // the main thread.
            this.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, (long) timeSec * 1000L, 0.0f, this.legacyListener, Looper.getMainLooper());
        }
    }
        /**
        * Processes an incoming GPS location update.
        *
        * <p>Ignores fixes taken too soon after the stored location and global duplicates,
        * then requests the compass heading with a callback that handles the location.
        *
        * @param location The incoming {@link Location} fix
        */
        public static void processLocation(LocationTracker locationTracker, Location location) {
        PreferenceStore preferenceStore = locationTracker.preferences;
        // stationary_interval is read in seconds, and half of it in ms is the minimum gap. For
        // example, 60 gives 30000 ms. Integer math makes 1 give 500.
        int timeSec = ((com.valnetia.sdk.persistence.PreferenceStore) preferenceStore.delegate).getInt2("stationary_interval") * 1000/2;
        // Ignore fixes taken less than half the stationary interval after the stored location.
        Location prvLocation = preferenceStore.getLastLocation();
        // Compares the fixes' own times. Any fix older than the stored one gives a negative gap
        // and is skipped whenever the threshold is 0 or more.
        long locationTimeDiff = location.getTime() - prvLocation.getTime();
        if (locationTimeDiff < timeSec) return;
        Context context = locationTracker.context;
        if (StopDetector.isGlobalDuplicate(location)) {
        LocationDatabase.getLogInstance(context).addLogEntry("TimerLocationClient: Skipping duplicate stop location based on global coordination");
        return;
        }
        // Handling continues in the heading callback, which receives the current static heading
        // even when compass registration is off.
        CompassManager.getInstance(context).getHeading(new y(locationTracker, location));
    }

}
