package com.google.android.material.shape;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.widget.w;

import com.google.android.gms.common.wrappers.a;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.valnetia.sdk.core.gps.FallbackLocationListener;
import com.valnetia.sdk.persistence.PreferenceStore;

import org.velrolia.klara.common.IconLayout;

/**
 * The valnetia location helper's single-fix request (w.h): a_3 the context, b the helper, g the
 * preferences. d() asks the fused client (callback k) or the GPS provider (listener f) for a fix;
 * with verify_source the fix waits in h until a network fix (listener l on e) confirms it.
 */
public final class j {

    public final Object a_3;
    public final Object b;
    public final Object g;
    public Object h;
    public Object e;
    public final Object l = new FallbackLocationListener(this, 1);
    final FallbackLocationListener f = new FallbackLocationListener(this, 0);
    final LocationUpdateCallback k = new LocationUpdateCallback(3, this);
    FusedLocationProviderClient fusedClient;
    LocationManager gpsManager;

    public j(Context context, w helper) {
        this.a_3 = context;
        this.b = helper;
        this.g = PreferenceStore.getInstance(context);
    }

    /**
     * Starts the request; without a location permission the helper reports the location as
     * unavailable.
     */
    public void d() {
        Context context = (Context) a_3;
        if (!a.F(context)) {
            ((w) b).p(IconLayout.locationUnavailableError());
        } else if (a.m0(context)) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            fusedClient.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build(),
                    k, Looper.getMainLooper());
        } else {
            gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, f, Looper.getMainLooper());
        }
    }

    /** Stops the fused request. */
    public void a() {
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(k);
            fusedClient = null;
        }
    }

    /** Stops the GPS request. */
    public void c() {
        if (gpsManager != null) {
            gpsManager.removeUpdates(f);
            gpsManager = null;
        }
    }

    /**
     * Ends the GNSS request and asks the network provider for the fix that h is checked against.
     */
    public static void e(j request) {
        request.a();
        request.c();
        Context context = (Context) request.a_3;
        if (a.F(context)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            request.e = manager;
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, (FallbackLocationListener) request.l, Looper.getMainLooper());
        }
    }
}
