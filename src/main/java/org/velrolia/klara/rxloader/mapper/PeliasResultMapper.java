/*
 * Converts a Pelias search result into PlaceTO entries for the ANDROPELIAS origin and wraps the
 * list in a Single, so the mapper can be used where a stream step returns a Single. Only features
 * with a geometry holding exactly two coordinates are kept.
 */
package org.velrolia.klara.rxloader.mapper;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;

public final class PeliasResultMapper implements Function<VelroliaPeliasConnector.Result, Single<List<PlaceTO>>> {
    @Override
    public Single<List<PlaceTO>> apply(VelroliaPeliasConnector.Result result) {
        ArrayList<PlaceTO> places = new ArrayList<>();
        for(VelroliaPeliasConnector.Feature feature : result.features) {
            if(feature.geometry == null || feature.geometry.coordinates.length != 2) {
                //skip features without a coordinate pair
                continue;
            }
            PlaceTO place = new PlaceTO();
            place.origin = PlaceTO.PlaceOrigin.ANDROPELIAS;
            // The prefix keeps these ids apart from place ids of other origins.
            place.xid = "andropelias-" + feature.properties.id;

            place.name = feature.properties.name;
            // With region "Bavaria" and country "Germany" the area becomes "Bavaria, Germany".
            // Without a region it is the country alone, which may itself be null.
            place.areaName = feature.properties.region != null ? feature.properties.region + ", " + feature.properties.country : feature.properties.country;
            //coordinates come as [lon, lat]
            place.location = new GeoPoint(feature.geometry.coordinates[1], feature.geometry.coordinates[0]);
            places.add(place);
        }
        return Single.just(places);
    }
}
