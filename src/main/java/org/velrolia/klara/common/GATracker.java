/*
 * Singleton around Firebase Analytics. initialize() builds it once from the application context
 * and records user properties read from the current app state, and it ignores any later calls.
 * getInstance() throws until initialize() has run. logEvent turns typed parameters into a Bundle
 * and logs the event under its enum constant's name.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class GATracker {

    /**
     * Enum constant names are sent as the property, parameter and event names, so renaming a
     * constant changes what is reported.
     */
    public enum UserProperty {
        skin_name,
        init_page,
        favorites_count,
        favorites_type
    }

    public enum Param {
        user_time,
        skin_name,
        autocomplete_session
    }

    public enum Event {
        app_started,
        skin_changed,
        andropelias_autocomplete,
        google_autocomplete,
        google_detail,
        google_reverse,
        nominatim_reverse,
        androgeo_reverse,
        andropelias_reverse,
        seznam_autocomplete
    }

    private static final MLogger logger = MLog.getInstance(GATracker.class);

    private static GATracker instance;

    private FirebaseAnalytics firebaseAnalytics;

    public static void initialize(Context context) {
        if (instance != null) return;
        instance = new GATracker(context.getApplicationContext());
    }

    public static GATracker getInstance() {
        GATracker ref = instance;
        if (ref == null) {
            throw new IllegalStateException("not initialized");
        }
        return ref;
    }

    private GATracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        setUserProperties();
    }

    /**
     * AppContext and its app state must be ready at this point; the first exception is logged and
     * stops the remaining properties from being set.
     */
    private void setUserProperties() {
        try {
            firebaseAnalytics.setUserProperty(UserProperty.skin_name.name(), AppContext.getInstance().getAppState().getFace().getCode());
            firebaseAnalytics.setUserProperty(UserProperty.init_page.name(), AppContext.getInstance().getAppState().startupView.name());
            firebaseAnalytics.setUserProperty(UserProperty.favorites_type.name(), AppContext.getInstance().getAppState().myPlacesChartType.name());
        } catch (Exception e) {
            logger.error("Error setting user parameters", e);
        }
    }

    /**
     * Long values are stored as longs and everything else through toString(), so an Integer 5 is
     * sent as the string "5"; each value must be non-null.
     */
    public void logEvent(Event event, Pair<Param, Object>... params) {
        Bundle bundle = new Bundle();
        for (Pair<Param, Object> pair : params) {
            if (pair.second instanceof Long) {
                bundle.putLong(pair.first.name(), (Long) pair.second);
            } else {
                bundle.putString(pair.first.name(), pair.second.toString());
            }
        }
        firebaseAnalytics.logEvent(event.name(), bundle);

    }
}
