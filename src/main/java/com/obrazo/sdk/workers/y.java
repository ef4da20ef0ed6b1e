package com.obrazo.sdk.workers;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.velrolia.klara.PlaceDetailRepository;
import org.velrolia.klara.PlaceForecastMerger;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.GeoDataLoader;

/**
 * Completes a Google place once its position is known: the position is set on the place, then
 * time zone and elevation are fetched together and merged into it.
 */
public final class y implements Function {
    public final Object a_3;
    public final Object b_3;

    public y(PlaceDetailRepository repository, PlaceTO place) {
        this.a_3 = repository;
        this.b_3 = place;
    }

    @Override
    public Object apply(Object value) {
        GeoPoint location = (GeoPoint) value;
        PlaceTO place = (PlaceTO) b_3;
        place.location = location;
        GeoDataLoader loader = ((PlaceDetailRepository) a_3).loader;
        return Single.zip(
                loader.getTimezone(location.getLat(), location.getLon()).subscribeOn(Schedulers.io()),
                loader.getAltitude(location.getLat(), location.getLon()).subscribeOn(Schedulers.io()),
                new PlaceForecastMerger(place));
    }
}
