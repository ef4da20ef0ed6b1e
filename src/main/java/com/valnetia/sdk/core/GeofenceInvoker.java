/*
 * Runs on the helper's executor and reaches the geofence module only through reflection, so no
 * compile-time dependency on it exists. It fetches the module's singleton with the helper's
 * context, builds a proxy of its callback interface backed by GeofenceCallbackHandler, and calls
 * checkPotentialGeofence with boxed coordinates. If the class is absent or any reflective call
 * fails, the message is logged to helper.c_2 and no LocationTask is posted.
 */
package com.valnetia.sdk.core;

import android.content.Context;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.persistence.database.LocationDatabase;

import java.lang.reflect.Proxy;

/** Asks the optional geofence module, looked up by reflection, to check a location. */
public final class GeofenceInvoker implements Runnable {
  public final w helper;
  public final GeofenceCheckParams params;
  public final double latitude;
  public final double longitude;

  public GeofenceInvoker(
      w helper, GeofenceCheckParams params, double latitude, double longitude) {
    this.helper = helper;
    this.params = params;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public final void run() {
    GeofenceCheckParams params = this.params;
    double d = this.latitude;
    double d2 = this.longitude;
    w helper = this.helper;
    try {
      Class<?> cls = Class.forName("com.valnetia.roam_geofence.core.GeofenceManager");
      // The null target works because getInstance is static; helper.a_3 must hold a Context.
      Object invoke = cls.getMethod("getInstance", Context.class).invoke(null, (Context) helper.a_3);
      Class<?> cls2 =
          Class.forName("com.valnetia.roam_geofence.core.GeofenceManager$GeofenceCallback");
      // Callback object whose calls are handled by GeofenceCallbackHandler
      Object newProxyInstance =
          Proxy.newProxyInstance(
              cls2.getClassLoader(), new Class[] {cls2}, new GeofenceCallbackHandler(params));
      // The lookup uses boxed Double parameter types, which must match the module's declared
      // signature exactly or getMethod throws.
      cls.getMethod("checkPotentialGeofence", Double.class, Double.class, cls2)
          .invoke(invoke, Double.valueOf(d), Double.valueOf(d2), newProxyInstance);
    } catch (Exception e) {
      ((LocationDatabase) helper.c_2).addLogEntry("Error invoking geofence callback: " + e.getMessage());
    }
  }
}
