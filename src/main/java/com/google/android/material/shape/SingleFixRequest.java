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
 * The valnetia location helper's single-fix request (w.h): the context, the helper and its
 * preferences. d() asks the fused client (callback fusedCallback) or the GPS provider (listener gpsListener) for a fix;
 * with verify_source the fix waits in pendingFix until a network fix (listener networkListener on networkManager) confirms it.
 */
public final class SingleFixRequest {

    public final Object context;
    public final Object helper;
    public final Object preferences;
    public Object pendingFix;
    public Object networkManager;
    public final Object networkListener = new FallbackLocationListener(this, 1);
    final FallbackLocationListener gpsListener = new FallbackLocationListener(this, 0);
    final LocationUpdateCallback fusedCallback = new LocationUpdateCallback(3, this);
    FusedLocationProviderClient fusedClient;
    LocationManager gpsManager;

    public SingleFixRequest(Context context, w helper) {
        this.context = context;
        this.helper = helper;
        this.preferences = PreferenceStore.getInstance(context);
    }

    /**
     * Starts the request; without a location permission the helper reports the location as
     * unavailable.
     */
    public void d() {
        Context context = (Context) this.context;
        if (!a.F(context)) {
            ((w) helper).p(IconLayout.locationUnavailableError());
        } else if (a.m0(context)) {
            fusedClient = LocationServices.getFusedLocationProviderClient(context);
            fusedClient.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build(),
                    fusedCallback, Looper.getMainLooper());
        } else {
            gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, gpsListener, Looper.getMainLooper());
        }
    }

    /** Stops the fused request. */
    public void a() {
        if (fusedClient != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
            fusedClient = null;
        }
    }

    /** Stops the GPS request. */
    public void c() {
        if (gpsManager != null) {
            gpsManager.removeUpdates(gpsListener);
            gpsManager = null;
        }
    }

    /**
     * Ends the GNSS request and asks the network provider for the fix that pendingFix is checked against.
     */
    public static void e(SingleFixRequest request) {
        request.a();
        request.c();
        Context context = (Context) request.context;
        if (a.F(context)) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            request.networkManager = manager;
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, (FallbackLocationListener) request.networkListener, Looper.getMainLooper());
        }
    }
}
