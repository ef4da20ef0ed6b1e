/*
 * Extracts the timezone id from a lookup result. When the result or its timezone field is null it
 * falls back to the device's default zone id, so it does not return null.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;

import java.util.TimeZone;

import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public final class TimezoneMapper implements Function<AndroGeoConnector.TimezoneResult, String> {
    @Override
    public String apply(AndroGeoConnector.TimezoneResult timezoneResult) {
        if (timezoneResult != null && timezoneResult.timezone != null) {
            return timezoneResult.timezone;
        } else {
            return TimeZone.getDefault().getID();
        }
    }
}
