/*
 * Checks and requests runtime permissions, treating any device below API 23 as holding every
 * permission, since permissions there are granted at install and requestPermissions does not
 * exist.
 */
package org.velrolia.meteorlib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    /**
     * hasLocationPermissions needs both of these granted.
     */
    public static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static boolean hasLocationPermissions(Context ctx) {
        return hasPermissions(ctx, locationPermissions);
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    public static boolean hasPermissions(Context ctx, String[] permisions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permisions) {
                if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

        }
        return true;
    }

    public static void askForPermissions(Activity activity, String[] permisions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The answer arrives later in the activity's onRequestPermissionsResult with this
            // requestCode; below API 23 nothing happens.
            activity.requestPermissions(permisions, requestCode);
        }
    }
}
