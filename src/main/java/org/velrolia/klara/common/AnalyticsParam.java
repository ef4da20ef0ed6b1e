/*
 * Bundle keys for analytics parameters; logEvent uses each constant's name() as is.
 */
package org.velrolia.klara.common;

public enum AnalyticsParam {
    user_time, skin_name, autocomplete_session, message, screen;


    private AnalyticsParam() {

    }
}
