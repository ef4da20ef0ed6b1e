/*
 * Keeps only Location objects whose fix time is later than the current time minus maxAgeMillis, so
 * older fixes are dropped.
 */
package org.velrolia.klara.rxlocation;

import android.location.Location;

import io.reactivex.functions.Predicate;

public final class LocationAgeFilter implements Predicate {
   public final int maxAgeMillis;

   public LocationAgeFilter(int maxAgeMillis) {
      this.maxAgeMillis = maxAgeMillis;
   }

   @Override
   public final boolean test(Object param1) {
      return ((Location)param1).getTime() > System.currentTimeMillis() - (long)this.maxAgeMillis;
   }
}
