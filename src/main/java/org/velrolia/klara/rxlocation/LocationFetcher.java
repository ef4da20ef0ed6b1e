/*
 * Produces one value per call, chosen by mode: the platform's last known location (mode 0), a
 * location rebuilt from saved preferences (mode 1), or whether Google Play services are available
 * (any other mode). Modes 0 and 1 throw an Exception when nothing is available, so a caller
 * wrapping this in Single.fromCallable receives an error instead of a value.
 */
package org.velrolia.klara.rxlocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.appcompat.app.V;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.concurrent.Callable;

import org.velrolia.klara.GlobApplication;

public final class LocationFetcher implements Callable {
   public final int mode;
   public final V owner;

   public LocationFetcher(V owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final Object call() throws Exception {
      Location lsv = null;
      Object result;
      switch (mode) {
         case 0:
            // From API level S the platform "fused" provider is read; older versions fall back to
            // "network".
            Location nl = ((LocationManager) ((GlobApplication) this.owner.b_3).getSystemService("location")).getLastKnownLocation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "fused" : "network");
            if (nl == null) {
               throw new Exception("No last native location");
            }

            result = nl;
            break;
         case 1:
            // The preferences object is cached in the static V.g_2 on first use and reused
            // afterwards.
            if (V.g_2 == null) {
               V.g_2 = ((GlobApplication) this.owner.b_3).getSharedPreferences("location", Context.MODE_PRIVATE);
            }

            SharedPreferences ss = V.g_2;
            if (ss == null) {
               result = null;
            } else {
               long lat = ss.getLong("lat", 0L);
               long lon = ss.getLong("lon", 0L);
               long t = ss.getLong("time", 0L);
               // A stored time of 0, which is also the default when the key is absent, means
               // nothing was saved.
               if (t > 0L) {
                  lsv = new Location("saved");
                  // Coordinates are stored as millionths of a degree, so a stored 52500000 becomes
                  // 52.5.
                  lsv.setLatitude(lat / 1E06);
                  lsv.setLongitude(lon / 1E06);
                  lsv.setTime(t);
               } else {
                  throw new Exception("No saved location");
               }

               result = lsv;
            }
            break;
         default:
            // Zero is ConnectionResult.SUCCESS; any other status yields false.
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable((GlobApplication) this.owner.b_3) == 0 ? true : false;
      }

      return result;
   }
}
