/*
 * Checks and requests runtime permissions, with a fixed pair for coarse and fine location. Below
 * Android M nothing is requested and every check passes, since permissions are granted at install
 * time there.
 */
package org.velrolia.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};


    public static boolean hasLocationPermissions(Context context){
        return hasPermissions(context, locationPermissions);
    }

    public static boolean hasPermissions(Context context,  String[] permissions){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission : permissions) {
                // Stops at the first permission not granted, so hasLocationPermissions is true
                // only when both location permissions are held.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void askForPermissions(Activity activity, String[] permissions, int code){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, code);
        }
    }
}
