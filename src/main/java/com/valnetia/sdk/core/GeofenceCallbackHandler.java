/*
 * Acts as the InvocationHandler behind the dynamic proxy that GeofenceInvoker passes to the
 * geofence module as its callback. Only calls named onGeofenceChecked are acted on: their first
 * argument and the saved GeofenceCheckParams become a LocationTask posted to the main looper.
 * Every call returns null.
 */
package com.valnetia.sdk.core;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.w;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class GeofenceCallbackHandler implements InvocationHandler {
  public final GeofenceCheckParams params;

  public GeofenceCallbackHandler(GeofenceCheckParams params) {
    this.params = params;
  }

  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    if (method.getName().equals("onGeofenceChecked")) {
      // This assumes the callback passes at least one argument; the response is forwarded untyped.
      Object response = args[0];
      GeofenceCheckParams params = this.params;
      w helper = params.helper;
      Looper mainLooper = Looper.getMainLooper();
      Handler handler = new Handler(mainLooper);
      // Continue with the result on the main thread
      handler.post(new LocationTask(
              helper, params.sourceTag, params.radius, params.location, params.isStop,
              params.label, params.tripId, params.isBackupRun, params.centroid, response,
              params.request, params.accuracy));
    }
    return null;
  }
}
