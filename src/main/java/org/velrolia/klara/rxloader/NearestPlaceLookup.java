package org.velrolia.klara.rxloader;

import androidx.appcompat.app.V;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.NominatimConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.mapper.PeliasResultMapper;
import org.velrolia.klara.rxloader.mapper.ReverseGeoMapper;

/**
 * Reverse geocoding through one connector. Kind 0 uses AndroGeo (VELROLIA_GEO), kind 1 Pelias,
 * kind 2 Google Maps and any other kind Nominatim. The connector must match the kind.
 */
public final class NearestPlaceLookup implements ReverseGeocoder {
    public final com.valnetia.sdk.SdkManager owner;
    public final int kind;
    public Object connector;

    public NearestPlaceLookup(com.valnetia.sdk.SdkManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Single lookup(V lookup) {
        GeoPoint point = (GeoPoint) lookup.c_2;
        String lang = Locale.getDefault().getLanguage();
        switch (kind) {
            case 0: {
                String latLon = point.getLat() + "," + point.getLon();
                return ((AndroGeoConnector) connector).reverse(latLon, lang)
                        .subscribeOn(Schedulers.io())
                        .map(new ReverseGeocodeMapper(latLon));
            }
            case 1:
                // The first feature within 35 km; an empty answer becomes an error.
                return ((VelroliaPeliasConnector) connector).reverse(point.getLat(), point.getLon(), 35, 1, lang)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new PeliasResultMapper())
                        .flatMap(new io.reactivex.internal.functions.a(2, lookup));
            case 2: {
                ReverseGeoMapper mapper = new ReverseGeoMapper(0);
                mapper.location = point;
                return ((GoogleMapsConnector) connector).getNearestPlace(point.getLat() + "," + point.getLon(), lang)
                        .map(mapper);
            }
            default: {
                ReverseGeoMapper mapper = new ReverseGeoMapper(1);
                mapper.location = point;
                return ((NominatimConnector) connector).getNearestPlace(point.getLat(), point.getLon(), lang)
                        .map(mapper);
            }
        }
    }
}
