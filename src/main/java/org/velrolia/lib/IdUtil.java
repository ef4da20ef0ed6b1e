/*
 * Reads the device's ANDROID_ID and the app's version name. Each falls back to a fixed string when
 * the lookup throws or returns nothing usable.
 */
package org.velrolia.lib;

import android.content.Context;
import android.provider.Settings;

public class IdUtil {

    public static String getDeviceId(Context context){
        String ret = "NO";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID keeps "NO" as the result.
            if (androidId != null && androidId.length() > 0) {
                ret = androidId;
            }
        }catch (Throwable e){}

        return ret;
    }

    public static String getVersion(Context context) {
        String ret = "X";
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (Throwable th) {}

        return ret;
    }
}
