package com.google.firebase.installations.remote;

import java.util.Collections;
import java.util.Set;

/**
 * Names of the app's constants that are passed around as ints (the constant's position plus one).
 */
public abstract class e {

    /**
     * The remote config key of an int setting, as read by MeteogramAdapter.getConfigInt. The same
     * names stand in res/xml/remote_config_defaults.xml. Keys 2 to 4 are never read.
     */
    public static String b(int key) {
        switch (key) {
            case 1:
                return "partner_eventapi_percentage";
            case 5:
                return "partner_obrazo_percentage";
            case 6:
                return "partner_bravovia_percentage";
            case 7:
                return "partner_echo_percentage";
            case 8:
                return "consent_form_interval";
            default:
                throw new IllegalArgumentException("config key " + key);
        }
    }

    /**
     * The analytics event name of an event number, as logged by Analytics.logEvent.
     */
    public static String q(int event) {
        switch (event) {
            case 3:
                return "andropelias_autocomplete";
            case 4:
                return "google_autocomplete";
            case 5:
                return "google_detail";
            case 11:
                return "seznam_autocomplete";
            case 12:
                return "screen_view";
            default:
                throw new IllegalArgumentException("event " + event);
        }
    }

    /**
     * The click type number of a widget click type name, as valueOf would find it: 1
     * CHANGE_CHART_TYPE, 2 GO_TO_SETTINGS, 3 GO_TO_APP. Null and unknown names throw.
     */
    public static int t(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "CHANGE_CHART_TYPE":
                return 1;
            case "GO_TO_SETTINGS":
                return 2;
            case "GO_TO_APP":
                return 3;
            default:
                throw new IllegalArgumentException("No click type " + name);
        }
    }

    /**
     * The desired accuracy number of a valnetia accuracy name (builder.a.desiredAccuracy), as
     * valueOf would find it: 1 HIGH, 2 MEDIUM, 3 LOW. Null and unknown names throw.
     */
    public static int s(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        switch (name) {
            case "HIGH":
                return 1;
            case "MEDIUM":
                return 2;
            case "LOW":
                return 3;
            default:
                throw new IllegalArgumentException("No desired accuracy " + name);
        }
    }

    /**
     * The Bravovia adapters that stay enabled: the GeoTruth adapter, the one the app ships.
     */
    public static Set<String> h() {
        return Collections.singleton("geotruth");
    }

    /**
     * The name of a valnetia location event's motion state (1 stop, 2 moving, 3 the app's open),
     * as LocationTask reports it with the location; the same names the event's "activity" holds.
     */
    public static String p(int state) {
        return com.valnetia.sdk.models.DistanceFilters.motionStateName(state);
    }
}
