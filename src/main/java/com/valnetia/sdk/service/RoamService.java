package com.valnetia.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import androidx.appcompat.app.V;
import androidx.appcompat.widget.w;

import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.exception.SdkException;
import com.valnetia.sdk.util.RoamNetworkCallback;

/**
 * Service that starts the SDK's network and location components and releases them on destroy.
 */
public class RoamService extends Service {

    public V controller;
    public w tracker;
    @Override
    public final void onCreate() {
        super.onCreate();

        // If either constructor or a start call throws SdkException, the service keeps running
        // with only the fields already assigned, so onDestroy null-checks both.
        try {
            controller = new V(this);
            tracker   = new w(this, 2);
            tracker.i();
            controller.o();
        }
        catch (SdkException ignored) {
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so bind clients receive no binder.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, and it is never read here.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Unregister the network callback first, then the location receiver
        if (controller != null) {
            try {
                ((ConnectivityManager) ((RoamService) controller.b_3).getSystemService("connectivity"))
                        .unregisterNetworkCallback((RoamNetworkCallback) controller.d_2);
            } catch (Exception ignored) {
            }
        }
        // The static receiver field is cleared in finally, so even a failed unregister leaves no
        // stale reference for a later destroy.
        try {
            if(tracker != null){
                SystemEventReceiver receiver = w.g_2;
                if (receiver != null) {
                    try {
                        ((Context) tracker.a_3).unregisterReceiver(receiver);
                    } catch (Exception e) {
                        throw new SdkException(1008, "Failed to unregister location receiver", e);
                    } finally {
                        w.g_2 = null;
                    }
                }
            }
        }
        catch (SdkException ignored) {
        }
    }
}
