package com.obrazo.sdk.utils.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import io.reactivex.ObservableEmitter;

/**
 * Kind 6: passes the newest fix of each fused-location batch to the ObservableEmitter in target.
 */
public final class b extends LocationCallback {
    public final int kind;
    public final Object target;

    public b(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult == null || locationResult.getLastLocation() == null) {
            return;
        }
        Location lastLocation = locationResult.getLastLocation();
        ObservableEmitter emitter = (ObservableEmitter) target;
        if (!emitter.isDisposed()) {
            emitter.onNext(lastLocation);
        }
    }
}
