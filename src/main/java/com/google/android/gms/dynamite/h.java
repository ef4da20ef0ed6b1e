package com.google.android.gms.dynamite;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Static helpers of the app.
 */
public final class h {

    private h() {
    }

    /**
     * PendingIntent flags for the running platform: FLAG_MUTABLE exists from API 31 and
     * FLAG_IMMUTABLE from API 23, so older platforms get the flags without them.
     */
    public static int F(int flags) {
        if (Build.VERSION.SDK_INT < 31) {
            flags &= ~PendingIntent.FLAG_MUTABLE;
        }
        if (Build.VERSION.SDK_INT < 23) {
            flags &= ~PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * True when a network connection is up.
     */
    public static boolean e(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for an error a caller may log and go on from; false for cancellation and the JVM's errors, which
     * are thrown on.
     */
    public static boolean f(Throwable error) {
        return !(error instanceof java.util.concurrent.CancellationException || error instanceof Error
                || error instanceof InterruptedException);
    }
}
