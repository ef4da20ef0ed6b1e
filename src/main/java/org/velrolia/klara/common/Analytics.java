/*
 * Sends app events to Firebase Analytics through one shared instance; getInstance throws
 * IllegalStateException until the static field is assigned, and logEvent turns enum-keyed pairs
 * into a Bundle.
 */
package org.velrolia.klara.common;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {

    public FirebaseAnalytics firebaseAnalytics;

    public static Analytics instance;

    public static Analytics getInstance() {
        Analytics instance = Analytics.instance;
        if (instance == null) {
            throw new IllegalStateException("not initialized");
        }
        return instance;
    }

    /**
     * Each pair's first element must be an AnalyticsParam, and its name() becomes the key. Long
     * values are stored as longs and anything else as its toString(), so a null value throws.
     */
    public final void logEvent(int event, Pair... values) {
        Bundle b = new Bundle();
        for (Pair val : values) {
            if (val.second instanceof Long) {
                b.putLong(((AnalyticsParam) val.first).name(), (Long) val.second);
            } else {
                b.putString(((AnalyticsParam) val.first).name(), val.second.toString());
            }

        }
        String name = com.google.firebase.installations.remote.e.q(event);
        this.firebaseAnalytics.logEvent(name, b);
        com.google.firebase.installations.remote.e.q(event);

    }


    public final void logScreen(String id) {
        logEvent(12, new Pair<>(AnalyticsParam.screen, id));
    }
}
