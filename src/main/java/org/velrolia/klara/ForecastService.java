/*
 * Runs forecast-loading requests keyed by a caller-chosen string id, doing the work on the io
 * scheduler and handling results on the main thread. Three entry points (reload a known place,
 * complete a suggested place, or locate the device) all end in
 * getReloadCurrentPlaceForecastObservable, which stores the forecast in ForecastCache. The
 * requests map holds the live Disposable per id and faileds holds ids whose last run errored.
 * initRequest, requestDone and requestError update both, and each finished run sends
 * INTENT_REQUEST_DONE so the UI can query isRunningRequest and isFailedRequest. Location falls
 * back from the device fix to IP geolocation to a capital picked by locale country.
 */
package org.velrolia.klara;

import android.content.Intent;
import android.location.Location;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Capitals;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.KlaraLoader;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxlocation.LocationService;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class ForecastService {
    /**
     * Sent on success and on error alike; receivers tell the two apart by calling isFailedRequest
     * with the request id.
     */
    public static final String INTENT_REQUEST_DONE = "INTENT_REQUEST_DONE";
    public static final String INTENT_LOCATION_AUTOCOMPLETE_DONE = "INTENT_LOCATION_AUTOCOMPLETE_DONE";
    public static final String INTENT_LOCATION_AUTOCOMPLETE_ERROR = "INTENT_LOCATION_AUTOCOMPLETE_ERROR";
    public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    /**
     * Present only when the request concerns a stored place; current-location requests omit it.
     */
    public static final String EXTRA_REQUEST_ITEM_ID = "EXTRA_REQUEST_ITEM_ID";
    /**
     * Wait limit handed to getDeviceLocation; any error from that Single, whatever its cause,
     * switches to the IP lookup.
     */
    private static final long MAX_WAIT_FOR_HW_LOCATION = 15000;
    private final static MLogger logger = MLog.getInstance(ForecastService.class);
    private static ForecastService INSTANCE;
    /**
     * Entry is removed on completion or error, so a present, non-disposed value means the request
     * is still in flight.
     */
    Map<String, Disposable> requests = new HashMap<>();
    /**
     * An id stays here until the same id is started again through initRequest.
     */
    Set<String> faileds = new HashSet<>();
    private KlaraLoader klaraLoader = KlaraLoader.getInstance();
    private LocationService locationService = LocationService.getInstance();

    private ForecastService() {
    }

    public static ForecastService getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ForecastService();
        return INSTANCE;

    }

    /**
     * The broadcast for this request carries placeTO.id as the item id.
     */
    public void reloadForecast(final String id, final PlaceTO placeTO) {
        // Disposes an earlier run under the same id; a disposed run never reaches requestDone or
        // requestError, so it sends no broadcast.
        initRequest(id);
        Disposable d = getReloadCurrentPlaceForecastObservable(placeTO)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData forecastData) throws Exception {
                        requestDone(id, placeTO.id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.error("Error reloading forecast", throwable);
                        requestError(id, placeTO.id);
                    }
                });
        // Callbacks arrive through observeOn(mainThread), so when this method runs on the main
        // thread the put happens before requestDone can remove the entry.
        requests.put(id, d);
    }

    public void finishPlaceAndLoadForecast(final String id, final PlaceTO place) {
        initRequest(id);
        // Runs upstream of observeOn, so saving and selecting the place happen off the main thread
        // and before the forecast fetch; a failed fetch still leaves the place saved and selected.
        Disposable d = completeSuggestedPlace(place)
                .doOnSuccess(new Consumer<PlaceTO>() {
                    @Override
                    public void accept(PlaceTO placeTO) throws Exception {
                        AppContext appContext = AppContext.getInstance();
                        appContext.savePlace(placeTO);
                        appContext.refreshPlaces();
                        appContext.getAppState().setSelectedPlace(placeTO);
                    }
                })
                .flatMap(new Function<PlaceTO, Single<ForecastData>>() {
                    @Override
                    public Single<ForecastData> apply(PlaceTO placeTO) throws Exception {
                        return getReloadCurrentPlaceForecastObservable(placeTO);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData aVoid) throws Exception {
                        // completeSuggestedPlace returns the same object it was given, so place.id
                        // is read from the completed place at callback time.
                        requestDone(id, place.id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.error("Error completing place", e);
                        requestError(id, place.id);
                    }
                });
        requests.put(id, d);
    }

    public void getCurrentPlaceAndLoadForecast(final String id) {
        initRequest(id);
        Disposable d = getPlaceForCurrentLocation()
                .doOnSuccess(new Consumer<PlaceTO>() {
                    @Override
                    public void accept(PlaceTO place) throws Exception {
                        AppContext appContext = AppContext.getInstance();
                        // The located place is only selected, not saved, unlike
                        // finishPlaceAndLoadForecast.
                        appContext.getAppState().setSelectedPlace(place);
                    }
                })
                .flatMap(new Function<PlaceTO, Single<ForecastData>>() {
                    @Override
                    public Single<ForecastData> apply(PlaceTO placeTO) throws Exception {
                        return getReloadCurrentPlaceForecastObservable(placeTO);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData aVoid) throws Exception {
                        // No item id is passed, because the located place is not tied to a stored
                        // entry.
                        requestDone(id, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        logger.error("Error completing place", e);
                        requestError(id, null);
                    }
                });
        requests.put(id, d);
    }

    /**
     * Returns the loader's Single directly, with no caching, request tracking or broadcast.
     */
    public Single<ForecastData> getForecastData(PlaceTO place) {
        GeoPoint location = place.location;
        return klaraLoader.getForecast(place);
    }

    private void initRequest(String id) {
        Disposable disposable = requests.get(id);
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        // Clears the failure mark so isFailedRequest reports false while the new run is pending.
        faileds.remove(id);
    }

    private void requestError(String requestId, Long itemId) {
        // Marked failed before the broadcast, so a receiver checking isFailedRequest sees the
        // error.
        faileds.add(requestId);
        requests.remove(requestId);
        broadcatDoneEvent(requestId, itemId);
    }

    private void requestDone(String requestId, Long itemId) {
        requests.remove(requestId);
        broadcatDoneEvent(requestId, itemId);
    }

    public boolean isFailedRequest(String requestId) {
        return faileds.contains(requestId);
    }

    /**
     * Returns false once the run finished (entry removed) or was disposed by a restart.
     */
    public boolean isRunningRequest(String id) {
        Disposable d = requests.get(id);
        if (d == null)
            return false;
        return !d.isDisposed();

    }

    private void broadcatDoneEvent(String requestId, Long itemId) {
        Intent intent = new Intent(INTENT_REQUEST_DONE);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        // Stored as a Long extra only when non-null; receivers must handle its absence.
        if (itemId != null)
            intent.putExtra(EXTRA_REQUEST_ITEM_ID, itemId);
        LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(intent);
        logger.debug("Local Broadcast called");

    }

    /**
     * The device or fallback position is turned into the nearest named place with time zone and
     * elevation.
     */
    public Single<PlaceTO> getPlaceForCurrentLocation() {
        return getLocationSafe()
                .flatMap(new Function<GeoPoint, Single<PlaceTO>>() {
                    @Override
                    public Single<PlaceTO> apply(GeoPoint geoPoint) throws Exception {
                        logger.debug("Using geocoder to find nearest place to: " + geoPoint);
                        // getElv() may be unset when the fix had no altitude;
                        // getCompleteNearestPlace then looks it up.
                        return getCompleteNearestPlace(geoPoint.getLat(), geoPoint.getLon(), geoPoint.getElv())
                                .subscribeOn(Schedulers.io());

                    }
                });

    }

    private Single<GeoPoint> getLocationSafe() {
        return locationService
                .getDeviceLocation(MAX_WAIT_FOR_HW_LOCATION)
                .map(new Function<Location, GeoPoint>() {
                    @Override
                    public GeoPoint apply(Location location) throws Exception {
                        GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                        // Only fixes that report altitude carry elevation into the GeoPoint.
                        if (location.hasAltitude())
                            geoPoint = geoPoint.setElv(location.getAltitude());
                        logger.debug("Great, we have HW location");
                        return geoPoint;
                    }
                })
                .onErrorResumeNext(klaraLoader
                        .getGeoFromIp()
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess(new Consumer<GeoPoint>() {
                            @Override
                            public void accept(GeoPoint geoPoint) throws Exception {
                                logger.debug("Not so good, IP to GEO is: " + geoPoint);
                            }
                        })
                        .onErrorReturn(new Function<Throwable, GeoPoint>() {
                            @Override
                            public GeoPoint apply(Throwable throwable) throws Exception {
                                logger.error("Falling to city from locale :(", throwable);
                                // Uses the locale's country code as the Capitals name and takes
                                // its coordinates, with CZ when the lookup yields null.
                                Capitals geo = Capitals.valueOf(AppContext.getInstance().context.getResources().getConfiguration().locale.getCountry());
                                if (geo == null) {
                                    geo = Capitals.CZ;
                                }
                                return new GeoPoint(geo.lat, geo.lon);
                            }
                        })
                );

    }

    /**
     * Caches the forecast under placeTO.id and resets the selected index, but only on success;
     * errors pass through with no cache write.
     */
    private Single<ForecastData> getReloadCurrentPlaceForecastObservable(final PlaceTO placeTO) {
        return klaraLoader
                .getForecast(placeTO)
                .doOnSuccess(new Consumer<ForecastData>() {
                    @Override
                    public void accept(ForecastData forecastData) throws Exception {
                        AppContext appContext = AppContext.getInstance();
                        ForecastCache.getInstance().saveForecast(placeTO.id, forecastData);
                        appContext.getAppState().resetSelectedIndex();
                    }
                });

    }

    /**
     * Mutates the given place and returns the same instance, filling location, elevation and time
     * zone by origin; an already complete place is returned unchanged.
     */
    public Single<PlaceTO> completeSuggestedPlace(final PlaceTO place) {
        if (place.isComplete())
            return Single.just(place);
        // For this origin the coordinates come from the xid first, then time zone and altitude are
        // fetched in parallel; any existing elevation is replaced.
        if (place.origin == PlaceTO.PlaceOrigin.GOOGLE) {
            return klaraLoader
                    .getPlaceGeoByGoogleId(place.xid)
                    .flatMap(new Function<GeoPoint, Single<PlaceTO>>() {
                        @Override
                        public Single<PlaceTO> apply(GeoPoint location) throws Exception {
                            // Assigned before the zip so that setElv in the combiner applies to
                            // the fetched point.
                            place.location = location;
                            return Single.zip(
                                    klaraLoader.getTimeZone(location.getLat(), location.getLon()).subscribeOn(Schedulers.io()),
                                    klaraLoader.getAltitude(location.getLat(), location.getLon()).subscribeOn(Schedulers.io()),
                                    new BiFunction<String, Double, PlaceTO>() {
                                        @Override
                                        public PlaceTO apply(String tz, Double elv) throws Exception {
                                            place.location = place.location.setElv(elv);
                                            place.timeZone = tz;
                                            return place;
                                        }
                                    }
                            );
                        }
                    });
        } else if (place.origin == PlaceTO.PlaceOrigin.ANDROGEO) {
            // place.location must be non-null here because it is read while the Single is built;
            // elevation is reused if present, time zone comes from the place detail.
            return Single.zip(
                    klaraLoader.getAndroGeoPlaceDetail(place.xid),
                    place.location.hasElv() ? Single.just(place.location.getElv()) :
                            klaraLoader.getAltitude(place.location.getLat(), place.location.getLon()).subscribeOn(Schedulers.io()),
                    new BiFunction<AndroGeoConnector.PlaceDetail, Double, PlaceTO>() {
                        @Override
                        public PlaceTO apply(AndroGeoConnector.PlaceDetail placeDetail, Double elv) throws Exception {
                            place.location = place.location.setElv(elv);
                            place.timeZone = placeDetail.timezone;
                            return place;
                        }
                    }
            );
        } else {
            // Each value is fetched only when missing, e.g. a place with elevation but no time
            // zone makes just the time zone request.
            return Single.zip(
                    place.location.hasElv() ? Single.just(place.location.getElv()) :
                            klaraLoader.getAltitude(place.location.getLat(), place.location.getLon()).subscribeOn(Schedulers.io()),
                    place.timeZone != null ? Single.just(place.timeZone) :
                            klaraLoader.getTimeZone(place.location.getLat(), place.location.getLon()).subscribeOn(Schedulers.io()),
                    new BiFunction<Double, String, PlaceTO>() {
                        @Override
                        public PlaceTO apply(Double elv, String tz) throws Exception {
                            place.location = place.location.setElv(elv);
                            place.timeZone = tz;
                            return place;
                        }
                    }
            );
        }
    }

    /**
     * Nearest place, time zone and elevation are requested in parallel; the zip fails if any one
     * of them errors.
     */
    public Single<PlaceTO> getCompleteNearestPlace(final Double latitude, final Double longitude, final Double elevation) {
        final Single<Double> elevationSingle = elevation != null ? Single.just(elevation) :
                klaraLoader.getAltitude(latitude, longitude).subscribeOn(Schedulers.io());
        return Single.zip(
                klaraLoader.getNearestPlace(latitude, longitude).subscribeOn(Schedulers.io()),
                klaraLoader.getTimeZone(latitude, longitude).subscribeOn(Schedulers.io()),
                elevationSingle,
                new Function3<PlaceTO, String, Double, PlaceTO>() {
                    @Override
                    public PlaceTO apply(PlaceTO placeTO, String tz, Double elv) throws Exception {
                        placeTO.timeZone = tz;
                        // The nearest place's location is replaced by the queried coordinates plus
                        // the resolved elevation.
                        placeTO.location = new GeoPoint(latitude, longitude, elv);
                        return placeTO;
                    }
                });

    }

}
