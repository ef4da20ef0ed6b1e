package com.obrazo.sdk.utils.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import io.reactivex.ObservableEmitter;

/**
 * Kind 5: passes each platform location fix to the ObservableEmitter in target; a null fix becomes
 * an error.
 */
public final class c implements LocationListener {
    public final int kind;
    public final Object target;

    public c(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLocationChanged(Location location) {
        ObservableEmitter emitter = (ObservableEmitter) target;
        if (location == null) {
            emitter.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
