/*
 * Abstraction over location requests that returns Google Play services Tasks: current and last
 * location, update subscriptions by callback with a Looper or by PendingIntent, and a removal
 * overload for each subscription kind. StubLocationClient implements it.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.os.Looper;

import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

public interface LocationClient {
    Task getCurrentLocation2(int priority, CancellationToken cancellationToken);

    Task getLastLocation();

    Task removeLocationUpdates(PendingIntent callback);

    Task removeLocationUpdates(com.google.android.gms.location.h callback);

    Task requestLocationUpdates2(UpdateRequest request, LocationUpdateCallback callback, Looper looper);

    Task requestPendingUpdates(UpdateRequest request, PendingIntent callback);
}
