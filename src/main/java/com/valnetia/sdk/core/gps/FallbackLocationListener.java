/*
 * Forwards Android location callbacks to the fields of a shared SingleFixRequest, using one of two
 * behaviours fixed by mode. Status and provider-enabled callbacks call empty methods in both
 * modes, so only provider-disabled and location callbacks have effects. A fix is accepted when
 * a.e(location) is false, or when it is true and PreferenceStore.isMockEnabled() is set; otherwise
 * the mock-location error goes to fixRequest.helper. In mode 0 an accepted fix either waits in
 * pendingFix for SingleFixRequest.e when verify_source is set, or goes straight to the helper. The
 * other mode compares an accepted fix with pendingFix within 100 m and then unregisters
 * networkListener from networkManager.
 */
package com.valnetia.sdk.core.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.widget.w;
import com.google.android.gms.common.wrappers.a;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;
import org.velrolia.klara.common.IconLayout;

/**
 * Mode 0 takes the same path as TrackerLocationListener mode 1, and the other mode the same path
 * as its mode 0, but it works on the fields of fixRequest.
 */
public final class FallbackLocationListener implements LocationListener {

    /**
     * Fixed at construction: 0 selects the first branch of each switch, and every other value
     * takes the default branch.
     */
    public final int mode;
    /**
     * The listener reads helper, context, preferences, pendingFix, networkManager and
     * networkListener from this request, and in mode 0 writes pendingFix.
     */
    public final com.google.android.material.shape.SingleFixRequest fixRequest;

    public FallbackLocationListener(com.google.android.material.shape.SingleFixRequest fixRequest, int mode) {
        this.mode = mode;
        this.fixRequest = fixRequest;
    }

    private void ignoreStatusEvent(String provider, int status, Bundle extras) {
    }

    private void ignoreStatusUpdate(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // Both branches call an empty method, so status changes have no effect in either mode.
        switch (this.mode) {
            case 0:
                this.ignoreStatusUpdate(provider, status, extras);
                return;

            default:
                this.ignoreStatusEvent(provider, status, extras);
        }
    }

    private void ignoreProviderEvent(String provider) {
    }

    private void ignoreProviderName(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // As with status changes, both branches call an empty method, so enabling a provider
        // changes nothing.
        switch (this.mode) {
            case 0:
                this.ignoreProviderName(provider);
                return;

            default:
                this.ignoreProviderEvent(provider);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // A disabled provider reports locationUnavailableError only when a.G(context) is false.
        // Mode 0 also calls fixRequest.a() and fixRequest.c() before reporting.
        com.google.android.material.shape.SingleFixRequest fixRequest = this.fixRequest;
        switch (this.mode) {
            case 0:
                if (!a.G((Context) fixRequest.context)) {
                    ErrorInfo errorInfo = IconLayout.locationUnavailableError();
                    // a() runs before c() here and on the rejected-fix path, while the
                    // direct-delivery path in onLocationChanged calls c() before a().
                    fixRequest.a();
                    fixRequest.c();
                    ((w) fixRequest.helper).p(errorInfo);
                }
                return;

            default:
                if (!a.G((Context) fixRequest.context)) {
                    ErrorInfo errorInfo = IconLayout.locationUnavailableError();
                    ((w) fixRequest.helper).p(errorInfo);
                }
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        PreferenceStore settings;
        w service;
        boolean mocked;
        com.google.android.material.shape.SingleFixRequest fixRequest = this.fixRequest;
        switch (this.mode) {
            case 0:
                service = (w) fixRequest.helper;
                mocked = a.e(location);
                settings = (PreferenceStore) fixRequest.preferences;
                // This is the same acceptance test as GpsLocationTracker.isLocationUsable, written
                // inline. It calls a.e a second time on the same location instead of reusing
                // mocked.
                if ((mocked && settings.isMockEnabled()) || !a.e(location)) {
                    // With verify_source set, the fix is not delivered here: it is stored and the
                    // check continues in SingleFixRequest.e.
                    if (((PreferenceStore) settings.delegate).getBoolean2("verify_source")) {
                        // fixRequest.pendingFix is set before SingleFixRequest.e(fixRequest) is called, in the same order as in the mode 1
                        // TrackerLocationListener.
                        fixRequest.pendingFix = location;
                        com.google.android.material.shape.SingleFixRequest.e(fixRequest);
                    } else {
                        // The fix goes to the helper at once with a constant 0.0F second argument.
                        // The default branch passes the same value.
                        service.b(location, 0.0F);
                        fixRequest.c();
                        fixRequest.a();
                    }
                    return;
                }
                // On a rejected fix, the request's a() and c() still run before the mock-location
                // error reaches the helper.
                ErrorInfo errorInfo = IconLayout.mockLocationError();
                fixRequest.a();
                fixRequest.c();
                service.p(errorInfo);
                return;

            default:
                service = (w) fixRequest.helper;
                mocked = a.e(location);
                // This is the same acceptance test as mode 0, but verify_source is not consulted,
                // so an accepted fix is always compared with pendingFix.
                if ((mocked && ((PreferenceStore) fixRequest.preferences).isMockEnabled()) || !a.e(location)) {
                    // 100 m matches GpsLocationTracker.LOCATION_RADIUS. Unlike the tracker
                    // listener, this passes on the new fix rather than fixRequest.pendingFix.
                    if (((Location) fixRequest.pendingFix).distanceTo(location) <= 100.0F)
                        service.b(location, 0.0F);
                    else
                        service.p(new ErrorInfo("GS401", "GNSS Location not verified with network location."));

                    LocationManager m;
                    // The listener is removed after any usable fix, whether it matched or not. fixRequest.networkManager
                    // is not cleared here.
                    if ((m = (LocationManager) fixRequest.networkManager) != null) {
                        // The stored network listener is cast to this class. Removal happens only
                        // when a network manager was set.
                        FallbackLocationListener n = (FallbackLocationListener) fixRequest.networkListener;
                        m.removeUpdates(n);
                    }
                    return;
                }
                // On a rejected fix only the error is reported, so the network listener stays
                // registered and can receive a later fix.
                service.p(IconLayout.mockLocationError());
        }
    }

}
