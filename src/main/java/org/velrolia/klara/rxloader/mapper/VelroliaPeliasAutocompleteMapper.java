/*
 * Converts a Pelias feature collection into PlaceTO objects with the ANDROPELIAS origin, keeping
 * the order of the features. An empty or fully skipped collection gives an empty list, which the
 * reverse provider in ReverseGeoLoader treats as failure.
 */
package org.velrolia.klara.rxloader.mapper;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;

public class VelroliaPeliasAutocompleteMapper implements Function<VelroliaPeliasConnector.Result, SingleSource<? extends List<PlaceTO>>> {

  @Override
  public SingleSource<? extends List<PlaceTO>> apply(VelroliaPeliasConnector.Result result) throws Exception {
    List<PlaceTO> places = new ArrayList<>();
    for (VelroliaPeliasConnector.Feature feature : result.features) {
      // skip features without usable coordinates
      if (feature.geometry == null || feature.geometry.coordinates.length != 2)
        continue;
      PlaceTO placeTO = new PlaceTO();
      placeTO.origin = PlaceTO.PlaceOrigin.ANDROPELIAS;
      // The prefix keeps these ids apart from ids issued by other providers.
      placeTO.xid = "andropelias-" + feature.properties.id;
      placeTO.name = feature.properties.name;
      // The area reads "region, country", or just the country when there is no region.
      String areaName = feature.properties.region;
      if (areaName != null) {
        areaName += ", " + feature.properties.country;
      } else {
        areaName = feature.properties.country;
      }
      placeTO.areaName = areaName;
      // GeoJSON-style coordinates are ordered [lon, lat], so index 1 is passed as the latitude.
      placeTO.location = new GeoPoint(feature.geometry.coordinates[1], feature.geometry.coordinates[0]);
      places.add(placeTO);
    }
    return Single.just(places);
  }
}
