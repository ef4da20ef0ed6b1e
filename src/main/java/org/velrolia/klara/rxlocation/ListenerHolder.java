package org.velrolia.klara.rxlocation;

import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;

import io.reactivex.functions.Action;

/**
 * Kind 0 pairs a FusedLocationProviderClient with its callback, kind 1 a LocationManager with its
 * listener. Running it removes the listener's location updates.
 */
public final class ListenerHolder implements Action {
   public final int kind;
   public final Object target;
   public final Object listener;

   public ListenerHolder(Object target, int kind, Object listener) {
      this.kind = kind;
      this.target = target;
      this.listener = listener;
   }

   @Override
   public void run() {
      if (kind == 0) {
         ((FusedLocationProviderClient) target).removeLocationUpdates((LocationCallback) listener);
      } else {
         ((LocationManager) target).removeUpdates((LocationListener) listener);
      }
   }
}
