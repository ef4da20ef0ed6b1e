/*
 * Handles platform LocationManager callbacks for the GPS and network providers and routes each
 * fix, by type, to the receiver held in target. Types 0 and 1 store the fix as the provider's last
 * GPS or network location. Types 2 and 3 apply a check built from a.e and isMockEnabled before
 * passing the fix to a tracker or a listener holder. Type 4 forwards it to a LocationSender, and
 * any other type emits it to an RxJava ObservableEmitter. Only type 3 reacts to a provider being
 * disabled, and the status and enable callbacks do nothing.
 */
package com.obrazo.sdk.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.appcompat.widget.LocationListenerHolder;

import com.valnetia.sdk.core.gps.LocationTracker;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamLocationService;

import de.pellatec.truth.LocationSender;

import io.reactivex.ObservableEmitter;

import org.velrolia.klara.common.IconLayout;

public final class ProviderLocationListener implements LocationListener {

    /**
     * Picks the branch in every callback and must agree with target's class. That is
     * LocationRequester for 0 and 1, LocationTracker for 2, LocationListenerHolder for 3,
     * LocationSender for 4, and ObservableEmitter for any other value.
     */
    public final int type;
    public final Object target;

    public ProviderLocationListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    private final void logInfo(String str) {
    }

    private final void logWarning(String str) {
    }

    private final void logError(String str) {
    }

    private final void logDebug(String str) {
    }

    private final void logVerbose(String str) {
    }

    private final void onStatusEvent(String str, int i, Bundle bundle) {
    }

    private final void onExtrasEvent(String str, int i, Bundle bundle) {
    }

    private final void onBundleEvent(String str, int i, Bundle bundle) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            // No null check is made before storing, so a null location overwrites the earlier GPS
            // or network fix.
            case 0:
                ((LocationRequester) obj).provider.lastGpsLocation = location;
                return;
            case 1:
                ((LocationRequester) obj).provider.lastNetworkLocation = location;
                return;
            case 2:
                LocationTracker locationTracker = (LocationTracker) obj;
                Context context = locationTracker.context;
                // A fix that fails the check is dropped with no error, whereas type 3 reports one
                // to its service.
                if ((com.google.android.gms.common.wrappers.a.e(location) && locationTracker.preferences.isMockEnabled()) || !com.google.android.gms.common.wrappers.a.e(location)) {
                    LocationTracker.processLocation(locationTracker, location);
                    return;
                }
                return;
            case 3:
                LocationListenerHolder listenerHolder = (LocationListenerHolder) obj;
                Context context2 = listenerHolder.context;
                if ((com.google.android.gms.common.wrappers.a.e(location) && ((PreferenceStore) listenerHolder.preferences).isMockEnabled()) || !com.google.android.gms.common.wrappers.a.e(location)) {
                    LocationListenerHolder.a(listenerHolder, location);
                    return;
                } else {
                    ((RoamLocationService) listenerHolder.service).reportError(IconLayout.mockLocationError());
                    return;
                }
            // Each fix is sent on its own as a single Location, whereas the fused type 5 path
            // sends a Collection.
            case 4:
                ((LocationSender) obj).invoke(location);
                return;
            default:
                ObservableEmitter z = (ObservableEmitter) obj;
                // A null location becomes an onError carrying a NullPointerException instead of an
                // onNext, and nothing is emitted once the emitter is disposed.
                if (location == null) {
                    z.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
                    return;
                } else {
                    if (z.isDisposed()) {
                        return;
                    }
                    z.onNext(location);
                    return;
                }
        }
    }

    @Override
    public void onProviderDisabled(String str) {
        LocationListenerHolder listenerHolder;
        switch (this.type) {
            case 2:
                return;
            case 3:
                listenerHolder = (LocationListenerHolder) this.target;
                // This runs for whichever provider is disabled, since the provider name is not
                // consulted. The service gets locationUnavailableError only when a.G returns false
                // for the holder's context.
                if (!com.google.android.gms.common.wrappers.a.G((RoamLocationService) listenerHolder.context)) {
                    ErrorInfo error = IconLayout.locationUnavailableError();
                    ((RoamLocationService) listenerHolder.service).reportError(error);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onProviderEnabled(String str) {
        switch (this.type) {
        }
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
        switch (this.type) {
        }
    }
}
