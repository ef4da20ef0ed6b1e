package org.velrolia.klara.common;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import androidx.core.view.WindowCompat;

import com.valnetia.sdk.models.ErrorInfo;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ProducerScope;

import org.velrolia.lib.IdUtil;

/**
 * Static helpers shared by the app and the partner SDKs: device id, window and date helpers,
 * weather icon placement, the location error values and a geohash encoder.
 */
public final class IconLayout {

    private static final String GEOHASH_BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int GEOHASH_PRECISION = 12;

    private IconLayout() {
    }

    /**
     * The device's ANDROID_ID, or "NO" when it cannot be read.
     */
    public static String getDeviceIdentifier(Context context) {
        return IdUtil.getDeviceId(context);
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }

    /**
     * The weekday in the given zone: type 2 gives the long name with a capital first letter, any
     * other type the short name in upper case.
     */
    public static synchronized String formatDate(Date date, TimeZone timeZone, int type) {
        return type == 2 ? DateFormatter.formatDayLong(date, timeZone) : DateFormatter.formatDayShort(date, timeZone);
    }

    /**
     * The short weekday in upper case, e.g. "MON".
     */
    public static synchronized String formatDayLabel(Date date, TimeZone timeZone) {
        return DateFormatter.formatDayShort(date, timeZone);
    }

    /**
     * The forecast step shown by icon slot i when iconCount slots spread over length steps. In the
     * two-row layout (layout 2) each slot sits half a slot after the one before, so slot i is
     * centred at (i + 1) / (iconCount + 1) of the width; in one row at (i + 0.5) / iconCount.
     */
    public static int dataIndex(int iconCount, int length, int layout, int i) {
        float position = layout == 2 ? (i + 1f) / (iconCount + 1f) : (i + 0.5f) / iconCount;
        return Math.min(length - 1, (int) (position * length));
    }

    /**
     * The same placement as dataIndex, for WeatherIconsView with its row count.
     */
    public static int iconIndex(int iconCount, int length, int rows, int i) {
        return dataIndex(iconCount, length, rows, i);
    }

    /**
     * True when the system build is signed with test keys or an su binary is found.
     */
    public static boolean isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reported when location permission is missing.
     */
    public static ErrorInfo createError() {
        return new ErrorInfo("GS408", "Location services error or permissions not granted");
    }

    /**
     * Reported when a fix comes from a mock location provider.
     */
    public static ErrorInfo mockLocationError() {
        return new ErrorInfo("GS401", "Mock location detected. Please disable mock locations to start tracking.");
    }

    /**
     * Reported when location is not available to the tracker.
     */
    public static ErrorInfo locationUnavailableError() {
        return new ErrorInfo("GS408", "The GPS is disabled");
    }

    /**
     * Suspends until the producer scope closes, then runs block.
     */
    @SuppressWarnings("unchecked")
    public static Object awaitClose(ProducerScope<?> scope, Function0<?> block, Continuation<? super Unit> continuation) {
        return ProduceKt.awaitClose(scope, (Function0<Unit>) block, continuation);
    }

    /**
     * The geohash of the point with 12 characters.
     */
    public static String encodeGeohash(double lat, double lon) {
        double[] latRange = {-90.0, 90.0};
        double[] lonRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        boolean evenBit = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < GEOHASH_PRECISION) {
            double[] range = evenBit ? lonRange : latRange;
            double value = evenBit ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            if (value >= mid) {
                ch = (ch << 1) | 1;
                range[0] = mid;
            } else {
                ch = ch << 1;
                range[1] = mid;
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                hash.append(GEOHASH_BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
