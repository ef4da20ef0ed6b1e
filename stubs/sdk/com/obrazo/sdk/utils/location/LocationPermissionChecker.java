package com.obrazo.sdk.utils.location;

import android.content.Context;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Holds the context whose location permissions LocationProvider checks.
 */
public final class LocationPermissionChecker {
    public final Context context;

    public LocationPermissionChecker(Context context) {
        this.context = context;
    }
}
