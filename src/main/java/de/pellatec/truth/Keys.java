package de.pellatec.truth;

import android.content.Context;
import android.util.Log;

import de.pellatec.truth.components.room.GtDatabase;

import org.velrolia.klara.R;

public final class Keys {

    public static final Keys INSTANCE = new Keys();

    public static volatile GtDatabase database;

    public static final Object lock = new Object();

    public static final java.util.Base64.Decoder codec = java.util.Base64.getDecoder();

    /**
     * Builds a provider from the gt_config resource, or an error result if it is blank or invalid.
     */
    public static LocationProvider2 createConfig(Context context) {
        String data = context.getString(R.string.gt_config);
        // A blank resource returns an error result instead of throwing, so callers must check
        // which result type they got.
        if (kotlin.text.StringsKt.isBlank(data)) {
            return new com.google.android.gms.internal.appset.h("gt_config was not specified");
        }

        Object createdBlob;
        try {
            createdBlob = _COROUTINE.a.e(data);
        } catch (Throwable exception) {
            createdBlob = com.google.firebase.a.u(exception);
        }
        // Parse errors are captured as a failure value and logged, never rethrown.
        Throwable throwable = createdBlob instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) createdBlob).exception : null;
        if (throwable == null) {
            PlaceName blob = (PlaceName) createdBlob;
            // Passes the application context, so the provider keeps no shorter-lived context
            // alive.
            return new LocationTracker(context.getApplicationContext(), blob);
        } else {
            Log.e("geo-truth", "config blob could not be created", throwable);
            return new com.google.android.gms.internal.appset.h("config blob could not be created");
        }
    }
}
