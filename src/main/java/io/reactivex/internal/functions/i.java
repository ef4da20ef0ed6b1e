/*
 * Static argument checks and ten shared instances built once when the class loads, for use by
 * other classes such as f and h. Field h is a g of kind 0, so its call returns null.
 */
package io.reactivex.internal.functions;

import androidx.emoji2.text.o;

public abstract class i {
    public static final com.google.android.material.shape.e a = new com.google.android.material.shape.e(24);
    public static final o b = new o(1);
    public static final com.google.firebase.heartbeatinfo.e c = new com.google.firebase.heartbeatinfo.e(22);
    public static final com.google.android.material.shape.e d = new com.google.android.material.shape.e(23);
    public static final com.google.firebase.heartbeatinfo.e e = new com.google.firebase.heartbeatinfo.e(24);
    public static final com.google.android.material.shape.e f = new com.google.android.material.shape.e(25);
    public static final com.google.firebase.heartbeatinfo.e g = new com.google.firebase.heartbeatinfo.e(23);
    public static final g h = new g(0);
    public static final androidx.constraintlayout.solver.g i = new androidx.constraintlayout.solver.g(6);
    public static final com.google.firebase.heartbeatinfo.e j = new com.google.firebase.heartbeatinfo.e(25);

    /**
     * Throws NullPointerException carrying the caller's message, e.g. "error is null", when the
     * value is null.
     */
    public static void b(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Null-safe equality: the same reference, including both null, gives true; a null first
     * argument with a non-null second gives false; otherwise first.equals(second) decides.
     */
    public static boolean a(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || !first.equals(second)) {
            return false;
        }
        return true;
    }

    public static void d(int value, String name) {
        // Zero and negatives are rejected, e.g. d(0, "bufferSize") throws "bufferSize > 0 required
        // but it was 0".
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
    }

    public static void e(long value, String name) {
        // Same check for long values such as counts or times.
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
    }

    public static a c(io.reactivex.functions.c function) {
        // The null check makes a null function fail here with "f is null" rather than later inside
        // the a of kind 0.
        b(function, "f is null");
        return new a(0, function);
    }
}
