/*
 * Acts as the first hop in the geofence-check chain. It snapshots its fields into a
 * GeofenceCheckParams, reads the location's latitude and longitude, and queues a GeofenceInvoker
 * on helper.e_2. The invoker then calls the optional geofence module, and that module's callback
 * posts a LocationTask to the main thread, so the parameters travel unchanged through three
 * objects.
 */
package com.valnetia.sdk.core;

import android.location.Location;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.networking.DeviceHealthCollector;

import java.util.concurrent.ExecutorService;

/**
 * Hands the geofence check for a location off to the helper's executor.
 */
public final class GeofenceDispatchTask implements Runnable {
  public final w helper;
  public final Location location;
  public final String sourceTag;
  public final int radius;
  public final boolean isStop;
  public final String label;
  public final String tripId;
  public final boolean isBackupRun;
  public final EmptyCentroid centroid;
  public final DeviceHealthCollector request;
  public final float accuracy;

  public GeofenceDispatchTask(
      float accuracy,
      int radius,
      Location location,
      w helper,
      EmptyCentroid centroid,
      DeviceHealthCollector request,
      String sourceTag,
      String label,
      String tripId,
      boolean isStop,
      boolean isBackupRun) {
    this.helper = helper;
    this.location = location;
    this.sourceTag = sourceTag;
    this.radius = radius;
    this.isStop = isStop;
    this.label = label;
    this.tripId = tripId;
    this.isBackupRun = isBackupRun;
    this.centroid = centroid;
    this.request = request;
    this.accuracy = accuracy;
  }

  public final void run() {
      final w helper = this.helper;
      final Location location = this.location;
      // Coordinates are read here, on the thread running this task, so the invoker receives plain
      // doubles. A null location fails at this point, before anything is queued.
      final double latitude = location.getLatitude();
      final double longitude = location.getLongitude();
      final String tripId = this.tripId;
      final DeviceHealthCollector request = this.request;
      final float accuracy = this.accuracy;
      final String sourceTag = this.sourceTag;
      final int radius = this.radius;
      final boolean isStop = this.isStop;
      final String label = this.label;
      final boolean isBackupRun = this.isBackupRun;
      final EmptyCentroid centroid = this.centroid;
      final GeofenceCheckParams params = new GeofenceCheckParams(accuracy, radius, location, helper, centroid, request, sourceTag, label, tripId, isStop, isBackupRun);
      // helper.e_2 must hold an ExecutorService or the cast throws. run returns as soon as the
      // invoker is queued and does not wait for the check.
      final GeofenceInvoker invoker = new GeofenceInvoker(helper, params, latitude, longitude);
    ((ExecutorService) helper.e_2).execute((Runnable)invoker);
  }
}
