/*
 * Detects when the device has stopped, using a Play Services geofence around the last location.
 * setupGeofence registers an exit/dwell fence and arms the backup state. onGeofenceTransition
 * receives the transition intent, filters the dwell location through LocationNoiseFilter, applies
 * isStationary and isDuplicateStop, then records the stop and requests a compass heading.
 * handleBackupStop applies the same filter and checks to a fallback stop and reports it through
 * notifier.d, while isNearBackupGeofence tells callers when a fence has stayed silent past its
 * dwell plus 30 seconds. Static fields guarded by lock hold the last global stop and the backup
 * fence for all instances; the last dwell stop is kept per instance.
 */
package com.valnetia.sdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import androidx.appcompat.widget.w;
import androidx.transition.LocationNoiseFilter;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.core.gps.CompassManager;
import com.valnetia.sdk.core.gps.LocationFix;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

import org.velrolia.klara.common.IconLayout;

import java.util.ArrayList;

public final class StopDetector {
  /**
   * Log database from getLogInstance; every accepted, rejected or failed outcome is written here.
   */
  public final LocationDatabase database;
  public final GeofencingClient geofencingClient;
  public final w notifier;
  public final Context context;
  public final LocationNoiseFilter noiseFilter;
  /**
   * Created once by getInstance with double-checked locking; volatile ensures other threads see a
   * fully built object.
   */
  public static volatile StopDetector instance;

  // static lock and global state
  public static final Object lock = new Object();

  // Shared global state
  public static volatile Location lastGlobalLocation = null;
  /**
   * Wall-clock milliseconds of the last global stop, compared against 60 000 in isGlobalDuplicate.
   */
  public static volatile long lastGlobalTimeMs = 0;

  // Geofence backup tracking - shared across instances
  public static volatile boolean backupActive = false;
  public static volatile Location backupLocation = null;
  public static volatile long backupTimeMs = 0;
  /**
   * Defaults to 30 until setupGeofence stores the chosen dwell; with 30, the backup window is (30
   * + 30) × 1000 = 60 000 ms.
   */
  public static volatile int dwellSeconds = 30;

  /**
   * Stores a copy, so later changes the caller makes to its own object do not alter the stored
   * stop. In this class only handleBackupStop calls it.
   */
  public static void recordGlobalLocation(Location location) {
    synchronized (lock) {
      lastGlobalLocation = new Location(location);
      lastGlobalTimeMs = System.currentTimeMillis();
    }
  }

  /**
   * A location counts as a duplicate when a global stop exists and either that stop is under 60 s
   * old or the location is within 20 m of it. For example, a stop 90 s ago and 15 m away is a
   * duplicate, while one 90 s ago and 30 m away is not. With no global stop the result is false.
   */
  public static boolean isGlobalDuplicate(Location location) {
    synchronized (lock) {
      if (lastGlobalLocation != null) {
        // Within a minute of the last global stop
        if (System.currentTimeMillis() - lastGlobalTimeMs < 60000) {
          return true;
        }

        // Or close to it
        float distance = location.distanceTo(lastGlobalLocation);
        if (distance < 20.0f) { // 20 meters
          return true;
        }
        return false;
      }
    }
    return false;
  }

  public final PreferenceStore preferences;
  /**
   * Last accepted dwell stop for this instance; it is set only in onGeofenceTransition and read by
   * isDuplicateStop.
   */
  public Location lastStopLocation;
  public long lastStopTimeMs = 0;

  /**
   * Every collaborator is built from the application context, so the cached singleton holds no
   * shorter-lived context.
   */
  public StopDetector(Context context) {
    this.context = context.getApplicationContext();
    this.database = LocationDatabase.getLogInstance(this.context);
    this.preferences = PreferenceStore.getInstance(this.context);
    this.notifier = new w(this.context, 2);
    this.geofencingClient = LocationServices.getGeofencingClient(this.context);
    noiseFilter = new LocationNoiseFilter(this.context);
  }

  /**
   * Once an instance exists, the context argument is ignored and the first instance is returned.
   */
  public static StopDetector getInstance(Context context) {
    if (instance == null) {
      synchronized (StopDetector.class) {
        if (instance == null) {
          instance = new StopDetector(context);
        }
      }
    }
    return instance;
  }

  /**
   * backupActive is cleared first, under lock, so isNearBackupGeofence returns false until
   * setupGeofence arms a new fence. Unlike the dwell path, this path skips the zero-coordinate
   * check and leaves lastStopLocation unchanged. Instead it reports through notifier.d and records
   * the global stop.
   */
  public final void handleBackupStop(Location location, float accuracy) {
    try {
      synchronized (lock) {
        backupActive = false;
        LocationDatabase backupDatabase = LocationDatabase.getLogInstance(context);
        backupDatabase.addLogEntry(
            "Geofence backup: Triggering backup stop detection at "
                + location.getLatitude()
                + ", "
                + location.getLongitude()
                + " (timeout: "
                + dwellSeconds
                + "s + 30s buffer)");
      }
      LocationFix result = noiseFilter.c(location);
      if (result.available) {
        // When the filter supplies no replacement location, the raw one is used.
        Location filteredLocation = result.location != null ? result.location : location;

        if (!isStationary(filteredLocation)) {
          database.addLogEntry("Backup stop location failed stationary validation");
          return;
        }
        if (isDuplicateStop(filteredLocation)) {
          database.addLogEntry("Backup stop location is duplicate, skipping");
          return;
        }
        // Speed is zeroed on the object itself before it is reported and stored.
        filteredLocation.setSpeed(0.0f);
        notifier.d(filteredLocation, 1, accuracy, false, null);
        database.addLogEntry(
            "BackupStopPointGenerated: "
                + filteredLocation.getLatitude()
                + ", "
                + filteredLocation.getLongitude());
        // The global stop is recorded last, so a stop rejected above never blocks later stops
        // through the 60 s or 20 m global check.
        recordGlobalLocation(filteredLocation);
      } else {
        database.addLogEntry("Backup stop location rejected by noise filter: " + result.provider);
      }
    } catch (Exception e) {
      database.addLogEntry("Backup stop detection error: " + e.getMessage());
    }
  }

  /**
   * The global check runs first; the per-instance checks apply only once lastStopLocation exists.
   * Example: a previous stop 2 minutes ago and 35 m away, with accuracies of 10 m and 25 m,
   * differs in accuracy by 15 < 20, so it is a duplicate. With accuracies of 10 m and 40 m the
   * difference is 30 and the stop is accepted.
   */
  public final boolean isDuplicateStop(Location location) {
    // Check global duplicate first
    if (isGlobalDuplicate(location)) {
      database.addLogEntry("Global duplicate stop check: duplicate detected");
      return true;
    }

    if (lastStopLocation != null) {
      // High-frequency guard: if last stop was less than 60 seconds ago, consider it a duplicate
      long timeSinceLastStop = System.currentTimeMillis() - lastStopTimeMs;
      if (timeSinceLastStop < 60 * 1000) {
        database.addLogEntry("Duplicate stop check: too soon since last stop (" + timeSinceLastStop + "ms)");
        return true;
      }

      // The float distance is widened to double, and the 20 m and 50 m thresholds are compared
      // against it.
      double distanceToPrevious = location.distanceTo(lastStopLocation);
      // 20 meters threshold
      if (distanceToPrevious < 20.0f) {
        database.addLogEntry("Duplicate stop check: too close to last stop (" + distanceToPrevious + "m)");
        return true;
      }

      // Additional check: if we're within the same geofence area recently, consider accuracy
      // This prevents triggering multiple stops when GPS accuracy varies within the geofence
      if (distanceToPrevious < 50.0f && Math.abs(location.getAccuracy() - lastStopLocation.getAccuracy()) < 20.0f) {
        database.addLogEntry("Duplicate stop check: within same geofence area with similar accuracy");
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true only when a backup fence is armed, more than (dwellSeconds + 30) s has passed
   * since setup, the location is under 100 m from the fence centre, and its speed is under 0.5
   * m/s. With a dwell of 30 the window is 60 000 ms, so a call at 59 s returns false and one at 61
   * s can return true. The method reads the shared state and never changes it.
   */
  public static boolean isNearBackupGeofence(Location result) {
    synchronized (lock) {
      if (!backupActive){
        return false;
      }
      if (backupLocation == null){
        return false;
      }

      long timeSinceGeofence = System.currentTimeMillis() - backupTimeMs;
      // The 1000L factor makes the multiplication long, so large dwell values cannot overflow.
      long maxBackupTime = (dwellSeconds + 30) * 1000L;
      if (timeSinceGeofence <= maxBackupTime){
        return false;
      }

      double distanceToBackup = result.distanceTo(backupLocation);
      boolean isNearby = distanceToBackup < 100.0;
      if (!isNearby){
        return false;
      }
      boolean isStoppedNearby = result.getSpeed() < 0.5f;
      if (!isStoppedNearby){
        return false;
      }
    }
    return true;
  }

  /**
   * The dwell is the stationary_dwell_duration preference when that is positive, otherwise
   * serverAmount. For example, a local value of 0 and a server value of 120 give a loitering delay
   * of 120 000 ms. When wrappers.a.F(context) is false, an error is reported through notifier.c
   * and no fence is registered.
   */
  public final void setupGeofence(Location location, int radiusLargeMeters, int serverAmount) {
    try {
      int serverDelay = serverAmount;
      // Use local preference if set, otherwise use server value
      int localDelay = ((PreferenceStore) preferences.delegate).getInt2("stationary_dwell_duration");
      int finalDwell = localDelay > 0 ? localDelay : serverDelay;
      this.database.addLogEntry("Geofence radius/delay: " + radiusLargeMeters + "/" + finalDwell);
      if (!com.google.android.gms.common.wrappers.a.F(this.context)) {
        notifier.c(null, 0.0F, null, IconLayout.createError(), null, null, null);
        return;
      }
      if (location == null) {
        this.database.addLogEntry("No location, skipping geofence update.");
        return;
      }

      // Removes the fences tied to the same PendingIntent before adding the new one; this also
      // sets geofence_exit to true.
      removeGeofence();
      Geofence.Builder geofenceBuilder = new Geofence.Builder();
      geofenceBuilder.setRequestId("roam_moving_stopped");
      geofenceBuilder.setCircularRegion(location.getLatitude(), location.getLongitude(), radiusLargeMeters);
      geofenceBuilder.setExpirationDuration(Geofence.NEVER_EXPIRE);
      geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
      // Seconds are converted to milliseconds in int arithmetic.
      geofenceBuilder.setLoiteringDelay(finalDwell * 1000);
      Geofence geofence = geofenceBuilder.build();
      ArrayList geofencesForRequest = new ArrayList<>();
      geofencesForRequest.add(geofence);
      Preconditions.checkArgument(!geofencesForRequest.isEmpty(), "No geofence has been added to this request.");
      // INITIAL_TRIGGER_DWELL makes a device already inside the fence fire DWELL once the
      // loitering delay passes.
      GeofencingRequest geofencingRequest =
          new GeofencingRequest.Builder().addGeofences(geofencesForRequest).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL).build();
      GeofencingClient geofencingClient = this.geofencingClient;
      PendingIntent pendingIntent = createGeofencePendingIntent();
      // The returned Task is not observed, so backup tracking below starts whether or not the
      // registration later succeeds.
      geofencingClient.addGeofences(geofencingRequest, pendingIntent);

      // Track geofence for backup timeout mechanism
      synchronized (lock) {
        // The stored centre is a copy, and isNearBackupGeofence measures distances from it.
        backupLocation = new Location(location);
        backupTimeMs = System.currentTimeMillis();
        dwellSeconds = finalDwell;
        backupActive = true;
        this.database.addLogEntry(
            "Geofence backup: Tracking geofence at "
                + location.getLatitude()
                + ", "
                + location.getLongitude()
                + " with "
                + finalDwell
                + "s dwell time");
      }
    } catch (Exception e) {
      this.database.addLogEntry("Geofence setup failed: " + e.getMessage());
    }
  }

  /**
   * Builds an equal PendingIntent, which lets Play Services match and remove the fences added with
   * it; geofence_exit is also set to true.
   */
  public final void removeGeofence() {
    PendingIntent pendingIntent = createGeofencePendingIntent();
    this.geofencingClient.removeGeofences(pendingIntent);
    ((PreferenceStore) this.preferences.delegate).putBoolean("geofence_exit", true);
  }

  /**
   * Dwell and exit transitions are handled; all others are only logged. Exceptions are logged and
   * not rethrown.
   */
  public final void onGeofenceTransition(Intent intent) {
    Location result;
    LocationDatabase database = this.database;
    try {
      // A null event is ignored without any log entry.
      GeofencingEvent event = GeofencingEvent.fromIntent(intent);
      if (event != null) {
        int transition = event.getGeofenceTransition();
        database.addLogEntry("Geofence transition: " + transition);

        if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
          result = event.getTriggeringLocation();

          // A null triggering location ends handling without a log entry.
          if (result != null) {
              // Apply noise filtering first
              LocationFix filterResult = noiseFilter.c(result);

              if (filterResult.available) {
                  Location filteredLocation = filterResult.location != null ? filterResult.location : result;

                  // check if location is stationary
                  boolean isStationary = isStationary(filteredLocation);

                  if (isStationary) {
                      // Check for duplicates
                      if (!isDuplicateStop(filteredLocation)) {
                          // Skip locations with a zero coordinate
                          if (filteredLocation.getLatitude() == 0.0 || filteredLocation.getLongitude() == 0.0) {
                              // The method returns before lastStopLocation is set, so a location
                              // with a zero coordinate never counts as a previous stop in later
                              // duplicate checks.
                              return;
                          }

                          filteredLocation.setSpeed(0.0f);
                          // Update local tracking
                          this.lastStopLocation = new Location(filteredLocation);
                          this.lastStopTimeMs = System.currentTimeMillis();
                          CompassManager compassManager = CompassManager.getInstance(this.context);
                          // The heading request is handed this detector, the stop location and the
                          // filter result.
                          compassManager.getHeading(new com.obrazo.sdk.workers.f(this, filteredLocation, filterResult));
                      } else {
                          database.addLogEntry("Duplicate stop location detected, skipping");
                      }
                  } else {
                      database.addLogEntry("Location failed stationary validation");
                  }
              } else {
                  database.addLogEntry("Geofence DWELL location rejected by noise filter: " + filterResult.provider);
              }
          }
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
          ((PreferenceStore) this.preferences.delegate).putBoolean("geofence_exit", true);
          // On exit only the geofence_exit flag changes; the fence itself stays registered.
          database.addLogEntry("Geofence transition: Exit");
        } else {
          database.addLogEntry("Geofence transition: No update");
        }
      }
    } catch (Exception e) {
      database.addLogEntry("Geofence transition error: " + e.getMessage());
    }
  }

  /**
   * Request code 0 and the fixed action make every call produce an equal PendingIntent, which
   * removeGeofence relies on. From API 31 the intent is FLAG_MUTABLE so Play Services can add the
   * event extras; below that FLAG_UPDATE_CURRENT is used.
   */
  public final PendingIntent createGeofencePendingIntent() {
    Context context = this.context;
    Intent intent = new Intent(context, SystemEventReceiver.class);
    intent.setAction("dev.roam.sdk.RoamReceiver.GEOFENCE");
    return PendingIntent.getBroadcast(
        context,
        0,
        intent,
        Build.VERSION.SDK_INT >= 31
            ? PendingIntent.FLAG_MUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Four checks run in order: speed at most 2 m/s, accuracy at most 50 m, a fix no older than 300
   * 000 ms, and not (the last saved location faster than 5 m/s while accuracy exceeds 25 m).
   * Example: speed 1, accuracy 30, age 10 s and a last speed of 8 fails the fourth check; the same
   * fix with accuracy 20 passes.
   */
  public final boolean isStationary(Location location) {
    Location lastLocation = this.preferences.getLastLocation();

    if (location.getSpeed() > 2.0f) {
      this.database.addLogEntry(
          "Stationary validation failed: speed too high (" + location.getSpeed() + " m/s)");
      return false;
    }

    if (location.getAccuracy() > 50.0f) {
      this.database.addLogEntry(
          "Stationary validation failed: accuracy too poor (" + location.getAccuracy() + "m)");
      return false;
    }

    // The age is measured in wall-clock time, so a fix stamped in the future gives a negative age
    // and passes this check.
    long timeSinceUpdate = System.currentTimeMillis() - location.getTime();
    if (timeSinceUpdate > 5 * 60 * 1000) {
      this.database.addLogEntry(
          "Stationary validation failed: location too old (" + timeSinceUpdate + "ms)");
      return false;
    }

    if (lastLocation.getSpeed() > 5.0f && location.getAccuracy() > 25.0f) {
      this.database.addLogEntry(
          "Stationary validation failed: transitioning from high speed with poor accuracy");
      return false;
    }

    this.database.addLogEntry(
        "Stationary validation passed: speed="
            + location.getSpeed()
            + ", accuracy="
            + location.getAccuracy());
    return true;
  }
}
