/*
 * LocationClient that ignores every argument and answers each call with the Task returned by
 * _COROUTINE.a.G(null). It keeps no state and makes no other calls, so it can stand wherever a
 * LocationClient is expected.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public final class StubLocationClient implements LocationClient {
    @Override
    public final Task getCurrentLocation2(int priority, CancellationToken cancellationToken) {
        // The priority and cancellationToken arguments are unused; only null is passed to
        // _COROUTINE.a.G.
        return _COROUTINE.a.G(null);
    }

    @Override
    public final Task getLastLocation() {
        return _COROUTINE.a.G(null);
    }

    @Override
    public final Task removeLocationUpdates(PendingIntent callback) {
        return _COROUTINE.a.G(null);
    }

    /**
     * Both removeLocationUpdates overloads behave identically, whether given a PendingIntent or a
     * com.google.android.gms.location.h.
     */
    @Override
    public final Task removeLocationUpdates(com.google.android.gms.location.h callback) {
        return _COROUTINE.a.G(null);
    }

    @Override
    public final Task requestLocationUpdates2(UpdateRequest request, LocationUpdateCallback callback, Looper looper) {
        return _COROUTINE.a.G(null);
    }

    @Override
    public final Task requestPendingUpdates(UpdateRequest request, PendingIntent callback) {
        return _COROUTINE.a.G(null);
    }
}
