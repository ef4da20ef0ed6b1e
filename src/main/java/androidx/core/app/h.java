package androidx.core.app;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission check of obrazo's location provider.
 */
public final class h {

    private h() {
    }

    /** 0 when the permission is granted. */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
