/*
 * Starts location updates when an observer subscribes and forwards each fix into the emitter. Kind
 * 0 uses the Play-services fused client; any other kind uses the platform LocationManager. Both
 * paths register a ListenerHolder as the emitter's disposable, so disposing the subscription
 * removes the listener that was registered. Callbacks are delivered on the main looper in both
 * cases.
 */
package org.velrolia.klara.rxlocation;

import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.V;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

import org.velrolia.klara.GlobApplication;

public final class LocationUpdateEmitter implements ObservableOnSubscribe {
   public final int kind;
   public final V owner;

   public LocationUpdateEmitter(V owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void subscribe(ObservableEmitter emitter) {
      switch(this.kind) {
      case 0:
         FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient((GlobApplication)this.owner.b_3);
         com.obrazo.sdk.utils.location.LocationUpdateCallback callback = new com.obrazo.sdk.utils.location.LocationUpdateCallback(6, emitter);
         // Updates come no faster than every 30 s and after 100 m of movement.
         locationClient.requestLocationUpdates(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setFastestInterval(30000L).setSmallestDisplacement(100.0F), callback, Looper.getMainLooper());
         // Disposing runs ListenerHolder kind 0, which calls removeLocationUpdates with this same
         // callback instance.
         ListenerHolder fusedHolder = new ListenerHolder(locationClient, 0, callback);
         emitter.setDisposable(Disposables.fromAction(fusedHolder));
         break;
      default:
         LocationManager locationManager = (LocationManager)((GlobApplication)this.owner.b_3).getSystemService("location");
         // Without a LocationManager no listener is registered and subscribe throws an Error
         // instead.
         if(locationManager == null) {
            throw new Error("No location manager");
         }

         com.obrazo.sdk.utils.location.ProviderLocationListener listener = new com.obrazo.sdk.utils.location.ProviderLocationListener(5, emitter);
         int useFused;
         // API level S and later request the platform "fused" provider; older versions use
         // "network".
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            useFused = 1;
         } else {
            useFused = 0;
         }

         // Uses the same limits as the fused path: at least 30000 ms and 100 m between updates.
         locationManager.requestLocationUpdates(useFused != 0?"fused":"network", 30000L, 100.0F, listener, Looper.getMainLooper());
         ListenerHolder managerHolder = new ListenerHolder(locationManager, 1, listener);
         emitter.setDisposable(Disposables.fromAction(managerHolder));
         break;
      }

   }
}
