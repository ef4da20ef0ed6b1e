/*
 * Two RxJava callbacks sharing an owner and a mode. As a Consumer it hands each Location to
 * owner.T. As a Function it turns a Boolean into a location source: an endless update stream in
 * mode 1, or a single fix in any other mode.
 */
package org.velrolia.klara.rxlocation;

import android.location.Location;

import androidx.appcompat.app.V;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Single;

public final class LocationMapper implements Consumer, Function {
   public final int mode;
   public final V owner;

   public LocationMapper(V owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public void accept(Object param1) {
      this.owner.T((Location)param1);
   }

   @Override
   public Object apply(Object param1) {
      Object result;
      switch(this.mode) {
      case 1:
         if(((Boolean)param1).booleanValue()) {
            // True uses the fused client (emitter kind 0) and false the LocationManager (kind 1);
            // both streams keep emitting until the subscription is disposed.
            result = Observable.create(new LocationUpdateEmitter(this.owner, 0));
         } else {
            result = Observable.create(new LocationUpdateEmitter(this.owner, 1));
         }
         break;
      // Any other mode: true takes the first update of emitter kind 2, false wraps a LocationFetcher
      // in mode 0.
      default:
         V owner = this.owner;
         if(((Boolean)param1).booleanValue()) {
            LocationUpdateEmitter emitter = new LocationUpdateEmitter(owner, 2);
            // firstOrError turns the update stream into a Single holding only the first fix.
            result = Observable.create(emitter).firstOrError();
         } else {
            LocationFetcher fetcher = new LocationFetcher(owner, 0);
            result = Single.fromCallable(fetcher);
         }
      }

      return result;
   }
}
