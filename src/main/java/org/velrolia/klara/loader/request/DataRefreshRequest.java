/*
 * Gathers everything needed to show a forecast for one place (coordinates, elevation, name,
 * external id, time zone and the forecast itself) by chaining asynchronous loaders that are all
 * keyed by the request id. loadData is re-entered from each loader's success callback, and on
 * every pass it starts whichever loads now have their inputs and have not yet been started.
 * Location comes first, from the device, an IP lookup or a place-detail lookup by xid; elevation,
 * name and time zone follow, and the forecast starts once elevation is known. When isDone sees all
 * five values, the results are written back into the place, passed to the callback if there is
 * one, and announced by a local broadcast. A loader failure instead reports the error, cancels
 * every loader by id and sends the same broadcast.
 */
package org.velrolia.klara.loader.request;

import android.content.Intent;
import android.location.Location;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Capitals;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.loader.LocationLoader;
import org.velrolia.klara.loader.NewElevationLoader;
import org.velrolia.klara.loader.NewForecastLoader;
import org.velrolia.klara.loader.NewIPToGeoLoader;
import org.velrolia.klara.loader.NewLocationNameLoader;
import org.velrolia.klara.loader.NewPlaceDetailLoader;
import org.velrolia.klara.loader.NewTimezoneLoader;

public class DataRefreshRequest {
    private static final MLogger logger = MLog.getInstance(DataRefreshRequest.class);

    /**
     * Both methods are empty defaults, so a caller overrides only what it needs. The boolean
     * passed to onDone is true only when the coordinates came from the device, the IP lookup or
     * the capital-city fallback.
     */
    public static class RefreshCallback {
        public void onDone(ForecastData forecast, PlaceTO place, boolean actual) {
        }

        public void onError() {
        }
    }

    private String id;
    private PlaceTO inPlace;
    private RefreshCallback callback;

    /**
     * These fields start from the given place and are filled in by loader callbacks; null means
     * the value is still to be loaded, which is why elevation is a boxed Double.
     */
    private GeoPoint loc;
    private ForecastData forecast;
    private String timezone;
    private Double elv;
    private String name;
    private String xid;
    private boolean actualLocation;
    /**
     * Starts as the permission flag and is cleared when the device lookup fails, so the next pass
     * switches to the IP lookup.
     */
    private boolean deviceLocationLoad;


    // flags
    boolean error = false;
    /**
     * canceled blocks both the done callback and the broadcast; processed is set by the first
     * broadcast, whether done or error, so later passes do not repeat it.
     */
    boolean canceled = false;
    boolean processed = false;
    boolean supressBroadcast = false;

    /**
     * Each flag is set before its loader starts, so re-entrant passes never start the same load
     * twice; only loadingLocation is ever reset, to allow the fallback.
     */
    private boolean loadingLocation;
    private boolean loadingPlaceDetail;
    private boolean loadingElevation;
    private boolean loadingLocationName;
    private boolean loadingTimeZone;
    private boolean loadingForecast;

    public static final String INTENT_REQUEST_DONE = "INTENT_REQUEST_DONE";
    public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    public static final String EXTRA_REQUEST_ITEM_ID = "EXTRA_REQUEST_ITEM_ID";


    /**
     * Values already known from the place make their loaders skip. For example, a place with
     * location, elevation, name and time zone only needs the forecast load. A null place is
     * replaced by an empty one, so the location must be found.
     */
    public DataRefreshRequest(String id, PlaceTO pace, boolean hasLocationPermissions, RefreshCallback callback) {
        this.id = id;
        this.inPlace = pace;
        this.forecast = null;
        this.callback = callback;
        this.deviceLocationLoad = hasLocationPermissions;
        if (inPlace != null) {
            this.loc = inPlace.location;
            this.name = inPlace.name;
            this.xid = inPlace.xid;
            this.timezone = inPlace.timeZone;
            if (loc != null) {
                this.elv = loc.getElv();
            }
        } else {
            this.inPlace = new PlaceTO();
        }
    }

    public boolean isError() {
        return error;
    }

    public String getId() {
        return id;
    }

    public void execute() {
        execute(false);
    }

    /**
     * The flag only suppresses the local broadcast; the callback is still invoked.
     */
    public void execute(boolean supressBradcast) {
        this.supressBroadcast = supressBradcast;
        logger.debug("Executing refresh request: " + id);
        loadData();
    }

    /**
     * Synchronized so that passes triggered by different callbacks cannot interleave while they
     * check and set the loading flags.
     */
    private synchronized void loadData() {
        logger.debug("Load data called: " + this);
        if (isDone()) {
            notifyLoaderDone();
        } else {
            // A location is looked up only when there are neither coordinates nor an xid, because
            // an xid lets the place-detail loader supply the coordinates instead.
            if (!loadingLocation && loc == null && xid == null) {
                loadingLocation = true;
                if (deviceLocationLoad) {
                    LocationLoader.getInstance().getMyLocation(new LocationLoader.LocationRequest(id) {

                        @Override
                        public void onSuccess(Location location) {
                            loc = new GeoPoint(location.getLatitude(), location.getLongitude());
                            if (location.hasAltitude()) {
                                // Altitude from the device fills elv, so the elevation loader
                                // never starts for this request.
                                elv = location.getAltitude();
                            }
                            actualLocation = true;
                            loadData();
                        }

                        @Override
                        public void onFail() {
                            logger.error("Device getting location failed");
                            // Clearing both flags lets the re-entered pass take the IP branch
                            // instead of the device branch.
                            deviceLocationLoad = false;
                            loadingLocation = false;
                            loadData();
                        }
                    });
                } else {
                    NewIPToGeoLoader.getInstance().startLaod(new NewIPToGeoLoader.IPToGeoRequest(id) {
                        @Override
                        public void onSuccess(NewIPToGeoLoader.GeoData data) {
                            loc = new GeoPoint(data.lat, data.lon);
                            actualLocation = true;
                            loadData();
                        }

                        @Override
                        public void onFail() {
                            // falling to capital city
                            try {
                                logger.error("Falling to city from locale :(");
                                // The country comes from the device locale. Any exception,
                                // including one from the capital lookup, ends in the error path.
                                String country = AppContext.getInstance().getContext().getResources().getConfiguration().locale.getCountry();
                                Capitals c = Capitals.valueOf(country);
                                if (c != null) {
                                    loc = new GeoPoint(c.lat, c.lon);
                                    actualLocation = true;
                                    loadData();
                                } else {
                                    throw new Exception("Capital not found for: " + country);
                                }
                            } catch (Exception e) {
                                notifyLoaderError();
                            }
                        }
                    });
                }

            }
            // The detail result contributes only coordinates; elv is still null here, so elevation
            // is loaded afterwards.
            if (!loadingPlaceDetail && loc == null && xid != null) {
                loadingPlaceDetail = true;
                NewPlaceDetailLoader.getInstance().startLaod(new NewPlaceDetailLoader.PlaceDetailLoaderRequest(id, xid) {
                    @Override
                    public void onSuccess(PlaceTO placeDetail) {
                        loc = placeDetail.location;
                        loadData();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            }
            // The elevation, name and time zone loads need only coordinates, so all three can
            // start in the same pass.
            if (!loadingElevation && loc != null && elv == null) {
                loadingElevation = true;
                NewElevationLoader.getInstance().startLaod(new NewElevationLoader.ElevationLoaderRequest(id, loc) {
                    @Override
                    public void onSuccess(GeoPoint withElevation) {
                        elv = withElevation.getElv();
                        loadData();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            }

            if (!loadingLocationName && name == null && loc != null) {
                loadingLocationName = true;
                NewLocationNameLoader.getInstance().startLaod(new NewLocationNameLoader.LocationNameLoaderRequest(id, loc) {
                    @Override
                    public void onSuccess(PlaceTO place) {
                        name = place.name;
                        // The name loader also overwrites the xid, which ends up in the returned
                        // place.
                        xid = place.xid;
                        loadData();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            }

            if (!loadingTimeZone && timezone == null && loc != null) {
                loadingTimeZone = true;
                NewTimezoneLoader.getInstance().startLaod(new NewTimezoneLoader.TimezoneLoaderRequest(id, loc.getLat(), loc.getLon()) {
                    @Override
                    public void onSuccess(String parsedResponse) {
                        timezone = parsedResponse;
                        loadData();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            }
            // The forecast needs elevation, so when the location has no altitude it starts only
            // from the elevation callback's pass.
            if (!loadingForecast && forecast == null && loc != null && elv != null) {
                loadingForecast = true;
                NewForecastLoader.getInstance().startLaod(new NewForecastLoader.ForecastLoaderRequest(id, loc.getLat(), loc.getLon(), elv) {
                    @Override
                    public void onSuccess(ForecastData parsedResponse) {
                        forecast = parsedResponse;
                        loadData();
                    }

                    @Override
                    public void onFail() {
                        notifyLoaderError();
                    }
                });
            }
        }
    }

    public boolean isDone() {
        // The xid is not required for completion.
        return loc != null && forecast != null && elv != null && timezone != null && name != null;
    }

    private synchronized void notifyLoaderDone() {
        logger.debug("Loader should be done");
        // processed is checked so the callback fires only once, even if several passes reach this
        // point.
        if (!canceled && !processed && isDone()) {
            if (callback != null) {
                inPlace.xid = xid;
                inPlace.name = name;
                // The place is filled in before initSunRiseInfo is called, so that call sees the
                // loaded location and time zone.
                inPlace.location = loc.setElv(elv);
                inPlace.timeZone = timezone;
                forecast.initSunRiseInfo(inPlace);
                callback.onDone(forecast, inPlace, actualLocation);
            }
            broadcatDoneEvent(inPlace.id);
        }
    }

    private void broadcatDoneEvent(long placeId) {
        logger.debug("Loader should broadcast done event");
        // processed is set even when the broadcast is suppressed, which ends further done
        // handling.
        if (!canceled && !processed) {
            // fire local broadcast
            if (!supressBroadcast) {
                Intent intent = new Intent(INTENT_REQUEST_DONE);
                intent.putExtra(EXTRA_REQUEST_ID, id);
                intent.putExtra(EXTRA_REQUEST_ITEM_ID, placeId);
                LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
                logger.debug("Local Broadcast called");
            }
            processed = true;
        }
    }

    /**
     * The error path sends the same intent as success; receivers tell the two apart through
     * isError. Because the broadcast sets processed, a success arriving later is not delivered.
     */
    private void notifyLoaderError() {
        logger.error("Loading forecast failed");
        this.error = true;
        if (callback != null) {
            callback.onError();
        }
        stopLoaders();
        broadcatDoneEvent(inPlace.id);
    }

    /**
     * After cancel, neither the done callback nor the broadcast fires, and the loaders keyed by
     * this id are cancelled.
     */
    public void cancel() {
        this.canceled = true;
        stopLoaders();
    }

    private void stopLoaders() {
        NewForecastLoader.getInstance().cancel(id);
        NewLocationNameLoader.getInstance().cancel(id);
        NewTimezoneLoader.getInstance().cancel(id);
        NewPlaceDetailLoader.getInstance().cancel(id);
        NewElevationLoader.getInstance().cancel(id);
        NewIPToGeoLoader.getInstance().cancel(id);
    }

    @Override
    public String toString() {
        // Printed by the debug log on every pass of loadData.
        return "DataRefreshRequest{" +
                "id='" + id + '\'' +
                ", inPlace=" + inPlace +
                ", callback=" + callback +
                ", loc=" + loc +
                ", forecast=" + forecast +
                ", timezone='" + timezone + '\'' +
                ", elv=" + elv +
                ", name='" + name + '\'' +
                ", xid='" + xid + '\'' +
                ", actualLocation=" + actualLocation +
                ", deviceLocationLoad=" + deviceLocationLoad +
                ", error=" + error +
                ", canceled=" + canceled +
                ", processed=" + processed +
                ", supressBroadcast=" + supressBroadcast +
                ", loadingLocation=" + loadingLocation +
                ", loadingPlaceDetail=" + loadingPlaceDetail +
                ", loadingElevation=" + loadingElevation +
                ", loadingLocationName=" + loadingLocationName +
                ", loadingTimeZone=" + loadingTimeZone +
                ", loadingForecast=" + loadingForecast +
                '}';
    }
}
