/*
 * Immutable bundle of the values a geofence check carries across threads. GeofenceDispatchTask
 * builds it, GeofenceInvoker hands it to GeofenceCallbackHandler, and the handler copies its
 * fields into a LocationTask. Its constructor order differs from LocationTask's, so arguments must
 * be matched by position.
 */
package com.valnetia.sdk.core;

import android.location.Location;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.networking.DeviceHealthCollector;

public final class GeofenceCheckParams {
  public final String label;
  public final w helper;
  public final String sourceTag;
  public final boolean isStop;
  /**
   * This value becomes LocationTask's code and is later turned into a location-source string.
   */
  public final int radius;
  public final String tripId;
  public final boolean isBackupRun;
  public final Location location;
  public final EmptyCentroid centroid;
  public final DeviceHealthCollector request;
  public final float accuracy;

  public GeofenceCheckParams(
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
    this.sourceTag = sourceTag;
    this.radius = radius;
    this.location = location;
    this.isStop = isStop;
    this.label = label;
    this.tripId = tripId;
    this.isBackupRun = isBackupRun;
    this.centroid = centroid;
    this.request = request;
    this.accuracy = accuracy;
  }
}
