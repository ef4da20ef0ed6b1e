/*
 * Stores a non-null Location from a successful last-known-location lookup as the owning
 * LocationRequester's provider.lastLocation; a null result leaves the earlier value in place.
 */
package com.obrazo.sdk.utils.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class LastLocationSuccessListener implements OnSuccessListener {

    /**
     * Selects the branch in onSuccess; the shown code gives type 0 and every other value the same
     * store.
     */
    public final int type;

    public final LocationRequester requester;

    public LastLocationSuccessListener(LocationRequester requester, int i) {
        this.type = i;
        this.requester = requester;
    }

    @Override
    public final void onSuccess(Object obj) {
        int i = this.type;
        Location location = (Location) obj;
        switch (i) {
            case 0:
                if (location != null) {
                    this.requester.provider.lastLocation = location;
                    return;
                }
                return;
            default:
                if (location != null) {
                    this.requester.provider.lastLocation = location;
                    return;
                }
                return;
        }
    }
}
