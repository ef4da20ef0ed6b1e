package org.velrolia.klara;

import android.content.Intent;
import android.util.Pair;

import androidx.appcompat.app.V;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.measurement.internal.W;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.observable.C1;
import io.reactivex.internal.operators.observable.a0;
import io.reactivex.internal.operators.observable.d1;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.velrolia.lib.LocationPermissions;
import org.velrolia.klara.common.AnalyticsParam;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.EventTracker;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.RemoteConfigManager;
import org.velrolia.klara.rxloader.GeoDataLoader;
import org.velrolia.klara.rxloader.GeoPointMapper;
import org.velrolia.klara.rxloader.PlaceDetailExtractor;
import org.velrolia.klara.rxloader.ReverseGeocoder;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;
import org.velrolia.klara.rxlocation.LocationAgeFilter;
import org.velrolia.klara.rxlocation.LocationFetcher;
import org.velrolia.klara.rxlocation.LocationMapper;

/**
 * Process-wide holder for place, forecast and location requests. It keeps one subscription per
 * request id and announces completion through a local broadcast.
 */
public final class PlaceDetailRepository {

  public static PlaceDetailRepository instance;
  public GeoDataLoader loader;
  public V geoProvider;
  public HashMap<String, Disposable> subscriptions;
  public HashSet<String> cancelledRequests;

  /**
   * Sends INTENT_REQUEST_DONE with the request id. The item id extra is added only when itemId is
   * non-null, so receivers must treat it as optional.
   */
  public static void sendRequestDone(String requestId, Long itemId) {
    Intent broadcastIntent = new Intent("INTENT_REQUEST_DONE");
    broadcastIntent.putExtra("EXTRA_REQUEST_ID", requestId);
    if (itemId != null) {
      broadcastIntent.putExtra("EXTRA_REQUEST_ITEM_ID", itemId);
    }
    LocalBroadcastManager.getInstance(AppContext.getInstance().context).c(broadcastIntent);
  }

  /**
   * Creates the instance on first use. It throws while GeoDataLoader.instance is still null, so
   * the loader must be set up first; nothing is cached in that case, and a later call tries again.
   */
  public static PlaceDetailRepository getInstance() {
    if (instance == null) {
      PlaceDetailRepository res = new PlaceDetailRepository();
      res.subscriptions = new HashMap<>();
      res.cancelledRequests = new HashSet<>();
      GeoDataLoader loader = GeoDataLoader.instance;
      if (loader == null) {
        throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
      }
      res.loader = loader;
      res.geoProvider = V.C();
      instance = res;
    }
    return instance;
  }

  /**
   * A complete place is returned unchanged. Otherwise GOOGLE places get a place-detail lookup,
   * ANDROGEO places get detail plus elevation, and any other origin gets elevation and time zone
   * only.
   */
  public final Single resolvePlace(PlaceTO place) {
    if (place.isComplete()) return Single.just(place);
    PlaceTO.PlaceOrigin origin = place.origin;
    GeoDataLoader loader = this.loader;
    if (origin == PlaceTO.PlaceOrigin.GOOGLE) {
      String id = place.xid;
      // The same session id goes into the tracked event and the detail call, so both refer to one
      // autocomplete session.
      EventTracker.getInstance()
          .track(5, new Pair<>(AnalyticsParam.autocomplete_session, loader.getSessionId()));
      Single<ResponseBody> placeDetail = loader.googlePlacesConnector.getPlaceDetail(id,
          Locale.getDefault().getLanguage(), loader.getSessionId());
      ResponseParser parser = new ResponseParser(6);
      io.reactivex.internal.operators.single.c parsed =
          new io.reactivex.internal.operators.single.c(placeDetail, parser, 1);
      com.obrazo.sdk.workers.y completion = new com.obrazo.sdk.workers.y(this, place);
      return new io.reactivex.internal.operators.single.c(parsed, completion, 0);
    }
    if (origin == PlaceTO.PlaceOrigin.ANDROGEO) {
      String xid = place.xid;
      Single<AndroGeoConnector.DetailResult> source = loader.androGeoConnector.detail(xid, loader.getSessionId());
      PlaceDetailExtractor placeDetailExtractor = new PlaceDetailExtractor(xid);
      // Detail and altitude are combined with zip, so a failure of either fails the whole result.
      // Altitude is fetched on Schedulers.c only when the location has no elevation.
      return Single.zip(new io.reactivex.internal.operators.single.c(source, placeDetailExtractor, 1),
          place.location.hasElv() ? Single.just(place.location.getElv())
              : loader.getAltitude(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
                  .g(Schedulers.c),
          new PlaceDetailMerger(place, 0));
    }
    Single altSource = place.location.hasElv() ? Single.just(place.location.getElv())
        : loader.getAltitude(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
            .g(Schedulers.c);
    String timeZone = place.timeZone;
    // Elevation and time zone already on the place are reused; only missing ones are fetched.
    return Single.zip(altSource,
        timeZone != null ? Single.just(timeZone)
            : loader.getTimezone(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
                .g(Schedulers.c),
        new PlaceDetailMerger(place, 1));
  }

  /**
   * Any running request with the same id is cancelled first, so only the latest request for an id
   * reports back. Work runs on Schedulers.c and the callbacks run on the main-thread scheduler.
   */
  public final void requestPlace(String requestId, PlaceTO place) {
    cancelRequest(requestId);
    io.reactivex.internal.operators.maybe.i resolved = resolvePlace(place).c(new androidx.core.view.g(28));
    RepositoryCallback callback = new RepositoryCallback(this, 2);
    Single src = new io.reactivex.internal.operators.single.c(resolved, callback, 0).g(Schedulers.c);
    io.reactivex.android.schedulers.d mainThread = io.reactivex.android.schedulers.b.a_3;
    if (mainThread == null) {
      throw new NullPointerException("scheduler == null");
    }
    PlaceRequestCallback onSuccess = new PlaceRequestCallback(this, requestId, place, 2);
    PlaceRequestCallback onError = new PlaceRequestCallback(this, requestId, place, 3);
    io.reactivex.internal.observers.g subs = new io.reactivex.internal.observers.g(onSuccess, 0, onError);
    // A NullPointerException is rethrown as is; any other throwable is passed to A0 and rethrown
    // wrapped in a NullPointerException, following RxJava's subscribe contract.
    try {
      src.e(new io.reactivex.internal.operators.single.d(subs, mainThread));
    } catch (NullPointerException ex) {
      throw ex;
    } catch (Throwable ex) {
      com.google.android.gms.common.wrappers.a.A0(ex);
      NullPointerException npe = new NullPointerException("subscribeActual failed");
      npe.initCause(ex);
      throw npe;
    }
    // The entry is stored so cancelRequest can dispose this request later.
    subscriptions.put(requestId, subs);
  }

  /**
   * Place, time zone and altitude are combined with zipArray, so all three must succeed. Altitude
   * is fetched only when the argument is null.
   */
  public final Single reverseGeocode(Double latitude, Double longitude, Double altitude) {
    GeoDataLoader loader = this.loader;
    Single altSource = altitude != null ? Single.just(altitude) : loader.getAltitude(latitude, longitude).g(Schedulers.c);
    com.valnetia.sdk.b geocoders = loader.reverseGeocoders;
    GeoPoint point = new GeoPoint(latitude.doubleValue(), longitude.doubleValue());
    V lookup = new V(27, false);
    lookup.b_3 = loader.application;
    lookup.c_2 = point;
    // providers are tried in the order given by the remote configuration
    ArrayList list = new ArrayList<>();
    // The value is split on commas with surrounding whitespace removed, so "GOOGLE , NOMINATIM"
    // yields GOOGLE then NOMINATIM. Unknown names are skipped, and a repeated name adds that
    // geocoder twice.
    for (String provider : ((com.google.firebase.remoteconfig.b) RemoteConfigManager.getInstance().config)
        .b("geo_reverse_providers").split("\\s*,\\s*")) {
      switch (provider) {
        case "NOMINATIM":
          list.add((ReverseGeocoder) geocoders.a_3);
          break;
        case "VELROLIA_GEO":
          list.add((ReverseGeocoder) geocoders.b);
          break;
        case "VELROLIA_PELIAS":
          list.add((ReverseGeocoder) geocoders.d_2);
          break;
        case "GOOGLE":
          list.add((ReverseGeocoder) geocoders.c);
          break;
        default:
          break;
      }
    }
    Iterator iterator = list.iterator();
    // The iterator is stored on lookup, and the first provider is read back from there, so lookup
    // carries the position in the provider list.
    lookup.d_2 = iterator;
    Single placeSource;
    if (iterator.hasNext()) {
      ReverseGeocoder geocoder = (ReverseGeocoder) ((Iterator) lookup.d_2).next();
      Single firstResult = geocoder.lookup(lookup);
      io.reactivex.internal.observers.o nextProvider = new io.reactivex.internal.observers.o(geocoder, lookup, 8, false);
      placeSource = new io.reactivex.internal.operators.single.c(firstResult, nextProvider, 2);
    } else {
      // When no configured name matched, no geocoder is called; the result is a place at the point
      // with the unknown-name label.
      PlaceTO place = new PlaceTO();
      place.location = (GeoPoint) lookup.c_2;
      place.name = place.getUnknownName((GlobApplication) lookup.b_3);
      placeSource = Single.just(place);
    }
    Scheduler scheduler = Schedulers.c;
    Single placeOnScheduler = placeSource.g(scheduler);
    Single timeSource = loader.getTimezone(latitude, longitude).g(scheduler);
    d1 combiner = new d1(latitude, 5, longitude);
    return Single.zipArray(new io.reactivex.internal.functions.a(1, combiner), placeOnScheduler, timeSource, altSource);
  }

  /**
   * Uses the fixed id REQUEST_CODE_MAIN_ACTIVITY, so a new call cancels the previous main-location
   * request.
   */
  public final void requestMainLocation() {
    String requestId = "REQUEST_CODE_MAIN_ACTIVITY";
    cancelRequest(requestId);
    // false allows a recent location up to 5 minutes old.
    Single source = locateDevice(false);
    RepositoryCallback located = new RepositoryCallback(this, 1);
    io.reactivex.internal.operators.maybe.i fallback = new io.reactivex.internal.operators.single.c(source, located, 0)
        .c(new androidx.core.view.g(29));
    RepositoryCallback resolved = new RepositoryCallback(this, 2);
    Single src = new io.reactivex.internal.operators.single.c(fallback, resolved, 0).g(Schedulers.c);
    io.reactivex.android.schedulers.d mainThread = io.reactivex.android.schedulers.b.a_3;
    if (mainThread == null) {
      throw new NullPointerException("scheduler == null");
    }
    RepositoryCallback onSuccess = new RepositoryCallback(this, 3);
    RepositoryCallback onError = new RepositoryCallback(this, 0);
    io.reactivex.internal.observers.g subs = new io.reactivex.internal.observers.g(onSuccess, 0, onError);
    try {
      src.e(new io.reactivex.internal.operators.single.d(subs, mainThread));
    } catch (NullPointerException ex) {
      throw ex;
    } catch (Throwable ex) {
      com.google.android.gms.common.wrappers.a.A0(ex);
      NullPointerException npe = new NullPointerException("subscribeActual failed");
      npe.initCause(ex);
      throw npe;
    }
    subscriptions.put(requestId, subs);
  }

  /**
   * Returns the device location built from location providers. Without location permission, only
   * the IP-based source is returned.
   */
  public final Single locateDevice(boolean isForeground) {
    Single<IpToGeoConnector.GeoDataJson> geoData = loader.ipToGeoConnector.getGeoData();
    GeoPointMapper mapper = new GeoPointMapper();
    Single ipLocation = new io.reactivex.internal.operators.single.c(geoData, mapper, 1).g(Schedulers.c);
    androidx.core.view.g ipFallbackHandler = new androidx.core.view.g(26);
    C1 ipSource = new C1(ipLocation, ipFallbackHandler, null);
    // without location permission only the IP based location is available
    if (!LocationPermissions.hasLocationPermission(AppContext.getInstance().context)) {
      return ipSource;
    }
    int maxAgeMinutes = isForeground ? 0 : 5;
    V geoProvider = this.geoProvider;
    // The age limit is in milliseconds: background 5 × 60000 = 300000, foreground 0.
    LocationAgeFilter ageFilter = new LocationAgeFilter(maxAgeMinutes * 60000);
    LocationFetcher lastLocationFetcher = new LocationFetcher(geoProvider, 1);
    io.reactivex.internal.operators.maybe.e lastLocation = new io.reactivex.internal.operators.maybe.e(lastLocationFetcher);
    io.reactivex.internal.operators.maybe.c recentLocation =
        new io.reactivex.internal.operators.maybe.c(lastLocation, ageFilter, 0);
    io.reactivex.internal.operators.maybe.g recentLocationSource =
        new io.reactivex.internal.operators.maybe.g(recentLocation);
    LocationFetcher updateFetcher = new LocationFetcher(geoProvider, 2);
    io.reactivex.internal.operators.flowable.l updates = new io.reactivex.internal.operators.flowable.l(3, updateFetcher);
    LocationMapper updateMapper = new LocationMapper(geoProvider, 2);
    Single currentLocation = new io.reactivex.internal.operators.single.c(updates, updateMapper, 0);
    LocationMapper locationHandler = (LocationMapper) geoProvider.d_2;
    io.reactivex.internal.operators.maybe.i handledLocation = currentLocation.c(locationHandler);
    io.reactivex.internal.operators.maybe.d filteredLocation =
        new io.reactivex.internal.operators.maybe.d(handledLocation, 0, ageFilter);
    MultiListener locationPublisher = (MultiListener) geoProvider.c_2;
    ObjectHelper.requireNonNull(locationPublisher, "onSuccess is null");
    io.reactivex.internal.operators.maybe.c publishedLocation =
        new io.reactivex.internal.operators.maybe.c(filteredLocation, locationPublisher, 1);
    io.reactivex.internal.operators.maybe.c locationOrCurrent =
        new io.reactivex.internal.operators.maybe.c(recentLocationSource, publishedLocation, 2);
    io.reactivex.internal.operators.maybe.g locationSource = new io.reactivex.internal.operators.maybe.g(locationOrCurrent);
    LocationFetcher retryFetcher = new LocationFetcher(geoProvider, 2);
    io.reactivex.internal.operators.flowable.l retryUpdates = new io.reactivex.internal.operators.flowable.l(3, retryFetcher);
    io.reactivex.internal.operators.maybe.i retryLocation = ((Object) retryUpdates instanceof FuseToObservable
        ? ((FuseToObservable) (Object) retryUpdates).fuseToObservable() : new a0(5, retryUpdates))
        .flatMap(new LocationMapper(geoProvider, 1)).doOnNext(locationHandler).firstOrError().c(locationPublisher);
    io.reactivex.internal.operators.maybe.i deviceLocation =
        new io.reactivex.internal.operators.maybe.i(locationSource, 0, retryLocation);
    TimeUnit unit = TimeUnit.SECONDS;
    Scheduler timeoutScheduler = Schedulers.b;
    ObjectHelper.requireNonNull(unit, "unit is null");
    ObjectHelper.requireNonNull(timeoutScheduler, "scheduler is null");
    io.reactivex.internal.operators.single.e timedLocation =
        new io.reactivex.internal.operators.single.e(deviceLocation, 5, timeoutScheduler);
    androidx.core.view.g locationMapper = new androidx.core.view.g(27);
    io.reactivex.internal.operators.single.c mappedLocation =
        new io.reactivex.internal.operators.single.c(timedLocation, locationMapper, 1);
    // The IP source built at the top is reused here as the fallback.
    W ipFallback = new W(2, ipSource);
    return new io.reactivex.internal.operators.single.c(mappedLocation, ipFallback, 2);
  }

  /**
   * Loads the forecast for the place and merges it into the place.
   */
  public final Single fetchPlaceDetail(PlaceTO place) {
    return loader.getForecast(place).c(new PlaceDetailMerger(place, 2));
  }

  /**
   * Disposes the running subscription for the id, if there is one, and clears the id from
   * cancelledRequests. An unknown id is a no-op. The map entry stays until a later put or
   * finishRequest replaces or removes it.
   */
  public final void cancelRequest(String reqId) {
    Disposable dispo = subscriptions.get(reqId);
    if (dispo != null && !dispo.isDisposed()) {
      dispo.dispose();
    }
    cancelledRequests.remove(reqId);
  }

  /**
   * Same pattern as requestPlace: cancel any request with the same id, work on Schedulers.c,
   * callbacks on the main thread.
   */
  public final void requestForecast(String requestId, PlaceTO place) {
    cancelRequest(requestId);
    Single src = fetchPlaceDetail(place).g(Schedulers.c);
    io.reactivex.android.schedulers.d mainThread = io.reactivex.android.schedulers.b.a_3;
    if (mainThread == null) {
      throw new NullPointerException("scheduler == null");
    }
    PlaceRequestCallback onSuccess = new PlaceRequestCallback(this, requestId, place, 0);
    PlaceRequestCallback onError = new PlaceRequestCallback(this, requestId, place, 1);
    io.reactivex.internal.observers.g subs = new io.reactivex.internal.observers.g(onSuccess, 0, onError);
    try {
      src.e(new io.reactivex.internal.operators.single.d(subs, mainThread));
    } catch (NullPointerException ex) {
      throw ex;
    } catch (Throwable ex) {
      com.google.android.gms.common.wrappers.a.A0(ex);
      NullPointerException npe = new NullPointerException("subscribeActual failed");
      npe.initCause(ex);
      throw npe;
    }
    subscriptions.put(requestId, subs);
  }

  /**
   * Marks the id in cancelledRequests, drops its subscription and broadcasts completion. A later
   * request with the same id removes the mark again through cancelRequest.
   */
  public final void finishRequest(String requestId, Long itemId) {
    cancelledRequests.add(requestId);
    subscriptions.remove(requestId);
    sendRequestDone(requestId, itemId);
  }
}
