package com.obrazo.sdk.youtube.ui;

import android.view.View;

import org.velrolia.klara.NewLocationActivity;
import org.velrolia.klara.PlaceViewHolder;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.lib.LocationPermissions;

/**
 * Click listener; kind picks the behaviour, holder and place are what it acts on.
 */
public final class c implements View.OnClickListener {
    public final Object holder;
    public final int kind;
    public final PlaceTO place;

    public c(Object holder, int kind, PlaceTO place) {
        this.holder = holder;
        this.kind = kind;
        this.place = place;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            default: {
                // kind 1: a tap on a search result returns that place to the caller. The current
                // location without location permission waits for it: the consent screen opens and
                // onPermissionsResult returns the pending place once permission is granted.
                NewLocationActivity activity = ((PlaceViewHolder) holder).activity;
                if (place.isFollowMe() && !LocationPermissions.hasLocationPermission(activity)) {
                    activity.pendingResult = place;
                    activity.requestPermissions();
                    return;
                }
                activity.returnLocation(place);
            }
        }
    }
}
