package io.bravovia;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The Bravovia facade with the members EchoBravoviaPartner calls. The SDK behind it (config,
 * consent and adapters) belongs to a later issue.
 */
public final class Bravovia {

    private Bravovia() {
    }

    public static void enableBackgroundLocation(Context context, boolean enabled) {
    }

    /**
     * The ids of the adapters found in the app.
     */
    public static List<String> getFoundAdapters() {
        return Collections.emptyList();
    }

    public static void disableAdapter(Context context, String adapterId, boolean disabled) {
    }

    /**
     * Initializes the SDK with the asset key; the callback receives whether it succeeded.
     */
    public static void initialize(Context context, String assetKey, boolean debug, Function1<Boolean, Unit> callback) {
    }

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }

    public static final class Consent {

        private Consent() {
        }

        public static void set(Context context, boolean granted) {
        }
    }
}
