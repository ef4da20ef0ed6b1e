/*
 * Runs on the main thread with the geofence module's response and finishes handling one location.
 * It first enqueues a location event through LocationEventFactory, using the helper's
 * PreferenceStore and Context. For a run that is not a backup, it then saves the location as the
 * last one and passes it to helper.c, along with a location-source string derived from code. Any
 * exception from these steps is logged to helper.c_2 and not rethrown.
 */
package com.valnetia.sdk.core;

import android.content.Context;
import android.location.Location;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.models.PlaceholderModel;
import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.networking.DeviceHealthCollector;
import com.valnetia.sdk.networking.LocationEventFactory;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

public final class LocationTask implements Runnable {
  public final String label;
  public final w helper;
  public final String sourceTag;
  public final boolean isStop;
  public final int code;
  public final boolean isBackupRun;
  public final Location location;
  public final Object response;
  public final String tripId;
  public final EmptyCentroid centroid;
  public final DeviceHealthCollector request;
  public final float accuracy;

  public LocationTask(
          w helper,
          String sourceTag,
          int radius,
          Location location,
          boolean isStop,
          String label,
          String tripId,
          boolean isBackupRun,
          EmptyCentroid centroid,
          Object response,
          DeviceHealthCollector request,
          float accuracy
  ) {
    this.helper = helper;
    this.sourceTag = sourceTag;
    // code receives the radius argument under a different name.
    this.code = radius;
    this.location = location;
    this.isStop = isStop;
    this.label = label;
    this.tripId = tripId;
    this.isBackupRun = isBackupRun;
    this.centroid = centroid;
    this.response = response;
    this.request = request;
    this.accuracy = accuracy;
  }

  public final void run() {
    final String sourceTag = this.sourceTag;
    final int code = this.code;
    final Location location = this.location;
    final boolean isStop = this.isStop;
    final String label = this.label;
    final String tripId = this.tripId;
    final boolean isBackupRun = this.isBackupRun;
    final EmptyCentroid centroid = this.centroid;
    final Object response = this.response;
    final DeviceHealthCollector request = this.request;
    final float accuracy = this.accuracy;
      final w helper = this.helper;
      PreferenceStore preferences = (PreferenceStore)helper.b_3;
      try {
          Context context = (Context)helper.a_3;
          // The return value is discarded; if this call throws, the catch is reached and the event
          // is never enqueued.
          preferences.getSecretKey();
          LocationEventFactory.enqueueLocationEvent(
                  preferences, sourceTag, code, location, isStop, label, tripId,
                  context, isBackupRun, centroid, response, request);
          // Backup runs only enqueue the event; they leave the saved last location untouched and
          // skip helper.c.
          if (!isBackupRun) {
              preferences.saveLocation(location);
              // code, the radius passed in, is mapped by e.p into the source string given to
              // helper.c.
              String locationSource = com.google.firebase.installations.remote.e.p(code);
              // request.context must be a PlaceholderModel; any other type throws
              // ClassCastException, which the catch logs.
              helper.c(location, accuracy, locationSource, null, (PlaceholderModel) request.context, centroid, response);
          }
      } catch (Exception e) {
          ((LocationDatabase) helper.c_2).addLogEntry("Error in location task async execution: " + e.getMessage());
      }
  }
}
