/*
 * Static helpers for location permission: belowApi23 and belowApi29 are fixed at class load from
 * the running SDK level, and hasLocationPermission treats any device below API 23 as granted,
 * otherwise accepting either fine or coarse location.
 */
package org.velrolia.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public abstract class LocationPermissions {

	public static final boolean belowApi23 = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M, belowApi29 = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q;

	public static boolean hasLocationPermission(Context context) {
		return belowApi23 || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

}
