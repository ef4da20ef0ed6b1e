/*
 * Converts an altitude result to a Double holding only its int part, so a value like 123.7 would
 * become 123.0.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;

import org.velrolia.klara.rxloader.connector.AndroGeoConnector;

public final class AltitudeMapper implements Function<AndroGeoConnector.AltResult, Double> {
    @Override
    public Double apply(AndroGeoConnector.AltResult altResult) {
        return altResult.altitude.intValue() + 0.0;
    }
}
