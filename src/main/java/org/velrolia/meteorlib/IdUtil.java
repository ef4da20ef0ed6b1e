/*
 * Reads the device's ANDROID_ID and the app's versionName, returning the fixed markers "NO" or "X"
 * when the lookup throws.
 */
package org.velrolia.meteorlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

public class IdUtil {

    public static String getDeviceId(Context ctx) {
        String ret = "NO";
        try {
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID keeps "NO".
            if (androidId != null && androidId.length() > 0) {
                ret = androidId;
            }
        } catch (Throwable e) {

        }
        return ret;
    }

    public static String getVersion(Context ctx) {
        String vn = "X";
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // A null versionName is returned as null, not "X".
            vn = packageInfo.versionName;
        } catch (Throwable e) {

        }
        return vn;
    }
}
