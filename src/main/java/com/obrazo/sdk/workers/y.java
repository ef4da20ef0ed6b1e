package com.obrazo.sdk.workers;

import android.location.Location;

import com.valnetia.sdk.callback.ProgressCallback;
import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.core.gps.LocationTracker;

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
 * time zone and elevation are fetched together and merged into it. Made with valnetia's
 * LocationTracker and a fix, it takes the compass heading and sends the fix as a stop.
 */
public final class y implements Function, ProgressCallback {
    public final Object a_3;
    public final Object b_3;

    public y(PlaceDetailRepository repository, PlaceTO place) {
        this.a_3 = repository;
        this.b_3 = place;
    }

    public y(LocationTracker tracker, Location location) {
        this.a_3 = tracker;
        this.b_3 = location;
    }

    @Override
    public void onProgress(float heading) {
        Location location = (Location) b_3;
        ((LocationTracker) a_3).locationHelper.d(location, 1, heading, false, null);
        StopDetector.recordGlobalLocation(location);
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
