/*
 * Converts an IP geolocation response into a GeoPoint from its latitude and longitude. A missing
 * coordinate throws during unboxing, which fails the surrounding Single.
 */
package org.velrolia.klara.rxloader;

import io.reactivex.functions.Function;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;

public final class GeoPointMapper implements Function<IpToGeoConnector.GeoDataJson, GeoPoint> {
    @Override
    public GeoPoint apply(IpToGeoConnector.GeoDataJson geoDataJson) {
        return new GeoPoint(geoDataJson.lat.doubleValue(), geoDataJson.lon.doubleValue());
    }
}
