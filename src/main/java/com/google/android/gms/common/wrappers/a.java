package com.google.android.gms.common.wrappers;

/**
 * Base of the app's kind-selected values and holder of its static helpers.
 */
public class a {

    public final int kind;

    public a(int kind) {
        this.kind = kind;
    }

    /** Whether the GPS location provider is enabled (valnetia SDK: gps_enabled, location availability). */
    public static boolean G(android.content.Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /** Whether a location permission (fine or coarse) is granted (valnetia SDK: before tracking starts). */
    public static boolean F(android.content.Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0
                || androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0;
    }

    /** Whether Google Play services can serve fused locations (valnetia SDK: fused or LocationManager tracking; GS408 when not). */
    public static boolean m0(android.content.Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /** Whether activity recognition is granted (valnetia SDK: activity updates instead of stop geofences). */
    public static boolean d(android.content.Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACTIVITY_RECOGNITION) == 0;
    }

    /** Whether the foreground location permission is granted (valnetia SDK: permission state logged by startTracking). */
    public static boolean l0(android.content.Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0;
    }

    /** Whether the fix comes from a mock provider (valnetia SDK: mock-location checks, allow_mocked). */
    public static boolean e(android.location.Location location) {
        return location.isFromMockProvider();
    }

    /** The fixes of a fused batch (GeoTruth's location sender, which skips an empty one). */
    public static java.util.Collection c(com.google.android.gms.location.LocationResult result) {
        return result.getLocations();
    }
}
