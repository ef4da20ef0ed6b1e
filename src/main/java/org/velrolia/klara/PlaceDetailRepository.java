/*
 * Turns places and device locations into complete place details and forecasts, reporting
 * completion through local broadcasts. getInstance builds the singleton around
 * GeoDataLoader.instance, which must already exist. Each request method keeps one subscription per
 * request id in subscriptions and delivers results on the main thread; finishRequest forgets the
 * id and broadcasts INTENT_REQUEST_DONE. resolvePlace fills missing fields according to the
 * place's origin, locateDevice picks the best available location, and reverseGeocode names a
 * coordinate.
 */
package org.velrolia.klara;

import android.content.Intent;
import android.util.Pair;

import androidx.appcompat.app.V;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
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
import org.velrolia.klara.common.Analytics;
import org.velrolia.klara.common.AnalyticsParam;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.GeoDataLoader;
import org.velrolia.klara.rxloader.GeoPointMapper;
import org.velrolia.klara.rxloader.PlaceDetailExtractor;
import org.velrolia.klara.rxloader.ReverseGeocoder;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;
import org.velrolia.klara.rxlocation.LocationAgeFilter;
import org.velrolia.klara.rxlocation.LocationFetcher;
import org.velrolia.klara.rxlocation.LocationMapper;

public final class PlaceDetailRepository {

  public static PlaceDetailRepository instance;
  public GeoDataLoader loader;
  public V geoProvider;
  /**
   * One disposable per request id. A new request under the same id disposes the old one and then
   * overwrites its entry.
   */
  public HashMap<String, Disposable> subscriptions;
  /**
   * Ids recorded by finishRequest; cancelRequest removes an id again when a new request starts
   * with it.
   */
  public HashSet<String> cancelledRequests;

  /**
   * The item id extra is added only when non-null, so receivers must treat it as optional.
   */
  public static void sendRequestDone(String requestId, Long itemId) {
    Intent broadcastIntent = new Intent("INTENT_REQUEST_DONE");
    broadcastIntent.putExtra("EXTRA_REQUEST_ID", requestId);
    if (itemId != null) {
      broadcastIntent.putExtra("EXTRA_REQUEST_ITEM_ID", itemId);
    }
    LocalBroadcastManager.getInstance(AppContext.getInstance().context).sendBroadcast(broadcastIntent);
  }

  /**
   * Creates the singleton lazily. It throws while GeoDataLoader.instance is null, and because
   * instance is assigned only on success, a later call tries again.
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
   * Returns the place unchanged when isComplete() holds; otherwise the branch depends on origin.
   * GOOGLE places fetch details by xid in the device language, ANDROGEO places combine details
   * with altitude, and any other origin only fills altitude and time zone.
   */
  public final Single resolvePlace(PlaceTO place) {
    if (place.isComplete()) return Single.just(place);
    PlaceTO.PlaceOrigin origin = place.origin;
    GeoDataLoader loader = this.loader;
    if (origin == PlaceTO.PlaceOrigin.GOOGLE) {
      String id = place.xid;
      // The same session id is logged here and sent with the detail request, so the event and the
      // request refer to one session.
      Analytics.getInstance()
          .logEvent(5, new Pair<>(AnalyticsParam.autocomplete_session, loader.getSessionId()));
      Single<ResponseBody> placeDetail = loader.googleMapsConnector.getPlaceDetail(id,
          Locale.getDefault().getLanguage(), loader.getSessionId());
      ResultHandler parser = new ResultHandler(6);
      Single parsed = placeDetail.map(parser);
      com.obrazo.sdk.workers.y completion = new com.obrazo.sdk.workers.y(this, place);
      return parsed.flatMap(completion);
    }
    if (origin == PlaceTO.PlaceOrigin.ANDROGEO) {
      String xid = place.xid;
      Single<AndroGeoConnector.DetailResult> source = loader.andGeoConnector.detail(xid, loader.getSessionId());
      PlaceDetailExtractor placeDetailExtractor = new PlaceDetailExtractor(xid);
      // Detail and altitude are combined with zip, so a failure of either fails the whole result.
      // Altitude is fetched on Schedulers.io() only when the location has no elevation.
      return Single.zip(source.map(placeDetailExtractor),
          place.location.hasElv() ? Single.just(place.location.getElv())
              : loader.getAltitude(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
                  .subscribeOn(Schedulers.io()),
          new PlaceDetailMerger(place, 0));
    }
    // Altitude comes from the location when it has an elevation and is looked up by latitude and
    // longitude otherwise. The time zone is looked up only when place.timeZone is null. Lookups
    // run on Schedulers.io() and are zipped, so either one failing fails the result.
    Single altSource = place.location.hasElv() ? Single.just(place.location.getElv())
        : loader.getAltitude(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
            .subscribeOn(Schedulers.io());
    String timeZone = place.timeZone;
    return Single.zip(altSource,
        timeZone != null ? Single.just(timeZone)
            : loader.getTimezone(Double.valueOf(place.location.getLat()), Double.valueOf(place.location.getLon()))
                .subscribeOn(Schedulers.io()),
        new PlaceDetailMerger(place, 1));
  }

  /**
   * Any running request with the same id is cancelled first, so only the latest request for an id
   * reports back. Work runs on Schedulers.io() and the callbacks run on the main-thread scheduler.
   */
  public final void requestPlace(String requestId, PlaceTO place) {
    cancelRequest(requestId);
    // The main request's place is stored and selected; a My Places card's is stored only.
    Single resolved = resolvePlace(place).doOnSuccess(new androidx.core.view.g("REQUEST_CODE_MAIN_ACTIVITY".equals(requestId) ? 28 : 30));
    MainRequestCallback callback = new MainRequestCallback(this, 2);
    // subscribeOn affects the whole chain, so the network calls in resolvePlace and the flatMap
    // step run on an io thread.
    Single src = resolved.flatMap(callback).subscribeOn(Schedulers.io());
    ForecastConsumer onSuccess = new ForecastConsumer(this, requestId, place, 2);
    ForecastConsumer onError = new ForecastConsumer(this, requestId, place, 3);
    Disposable subs = src.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    // Stored so that a later cancelRequest for this id can dispose it.
    subscriptions.put(requestId, subs);
  }

  /**
   * Builds a place for a coordinate from a reverse-geocoded place, its time zone and its altitude.
   * Altitude is looked up only when the caller passes null.
   */
  public final Single reverseGeocode(Double latitude, Double longitude, Double altitude) {
    GeoDataLoader loader = this.loader;
    Single altSource = altitude != null ? Single.just(altitude) : loader.getAltitude(latitude, longitude).subscribeOn(Schedulers.io());
    com.valnetia.sdk.SdkManager geocoders = loader.placeLookup;
    GeoPoint point = new GeoPoint(latitude.doubleValue(), longitude.doubleValue());
    V lookup = new V(27, false);
    lookup.b_3 = loader.application;
    lookup.c_2 = point;
    // providers are tried in the order given by the remote configuration
    ArrayList list = new ArrayList<>();
    for (String provider : ((FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate)
        .getString("geo_reverse_providers").split("\\s*,\\s*")) {
      switch (provider) {
        case "NOMINATIM":
          list.add((ReverseGeocoder) geocoders.context);
          break;
        case "VELROLIA_GEO":
          list.add((ReverseGeocoder) geocoders.helper);
          break;
        case "VELROLIA_PELIAS":
          list.add((ReverseGeocoder) geocoders.store);
          break;
        case "GOOGLE":
          list.add((ReverseGeocoder) geocoders.cache);
          break;
        default:
          break;
      }
    }
    Iterator iterator = list.iterator();
    // The iterator is stored in the lookup object before the first provider is taken from it, so
    // that object carries the providers not yet tried into the error handler.
    lookup.d_2 = iterator;
    Single placeSource;
    if (iterator.hasNext()) {
      ReverseGeocoder geocoder = (ReverseGeocoder) ((Iterator) lookup.d_2).next();
      Single firstResult = geocoder.lookup(lookup);
      io.reactivex.internal.observers.o nextProvider = new io.reactivex.internal.observers.o(geocoder, lookup, 8, false);
      // If the first provider's lookup fails, it resumes with a handler built from the same
      // geocoder and lookup object.
      placeSource = firstResult.onErrorResumeNext(nextProvider);
    } else {
      // With no recognised provider, no network lookup is made: the place is built from the point
      // and given the unknown name.
      PlaceTO place = new PlaceTO();
      place.location = (GeoPoint) lookup.c_2;
      place.name = place.getUnknownName((GlobApplication) lookup.b_3);
      placeSource = Single.just(place);
    }
    Scheduler scheduler = Schedulers.io();
    Single placeOnScheduler = placeSource.subscribeOn(scheduler);
    Single timeSource = loader.getTimezone(latitude, longitude).subscribeOn(scheduler);
    d1 combiner = new d1(latitude, 5, longitude);
    // zip waits for the place, the time zone and the altitude, and fails as soon as any of them
    // fails.
    return Single.zip(placeOnScheduler, timeSource, altSource, combiner);
  }

  /**
   * Uses the same id string that requestPlace checks, so a main location request and a main place
   * request cancel each other.
   */
  public final void requestMainLocation() {
    String requestId = "REQUEST_CODE_MAIN_ACTIVITY";
    cancelRequest(requestId);
    Single source = locateDevice(false);
    MainRequestCallback located = new MainRequestCallback(this, 1);
    Single fallback = source.flatMap(located)
        .doOnSuccess(new androidx.core.view.g(29));
    MainRequestCallback resolved = new MainRequestCallback(this, 2);
    // This step uses the same callback type and mode as requestPlace, so both paths end in the
    // same follow-up work.
    Single src = fallback.flatMap(resolved).subscribeOn(Schedulers.io());
    MainRequestCallback onSuccess = new MainRequestCallback(this, 3);
    MainRequestCallback onError = new MainRequestCallback(this, 0);
    Disposable subs = src.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    subscriptions.put(requestId, subs);
  }

  /**
   * Without location permission, only the IP-based location is used. Otherwise it takes the last
   * known location if it passes the age filter, else a fresh update that passes the filter, else a
   * further update that is not filtered by age. The whole device path must finish within 5
   * seconds, and any error or timeout switches to the IP source.
   */
  public final Single locateDevice(boolean isForeground) {
    Single<IpToGeoConnector.GeoDataJson> geoData = loader.ipToGeoConnector.getGeoData();
    GeoPointMapper mapper = new GeoPointMapper();
    Single ipLocation = geoData.map(mapper).subscribeOn(Schedulers.io());
    androidx.core.view.g ipFallbackHandler = new androidx.core.view.g(26);
    // onErrorReturn replaces a failed IP lookup with the handler's value instead of an error.
    Single ipSource = ipLocation.onErrorReturn(ipFallbackHandler);
    // without location permission only the IP based location is available
    if (!LocationPermissions.hasLocationPermission(AppContext.getInstance().context)) {
      return ipSource;
    }
    // The filter works in milliseconds, so 5 minutes become 5 * 60000 = 300000 ms, while
    // foreground requests pass 0.
    int maxAgeMinutes = isForeground ? 0 : 5;
    V geoProvider = this.geoProvider;
    LocationAgeFilter ageFilter = new LocationAgeFilter(maxAgeMinutes * 60000);
    LocationFetcher lastLocationFetcher = new LocationFetcher(geoProvider, 1);
    Maybe lastLocation = Maybe.fromCallable(lastLocationFetcher);
    Maybe recentLocation = lastLocation.filter(ageFilter);
    // A failing read of the last location becomes an empty result, so the chain moves on to a
    // fresh update instead of failing.
    Maybe recentLocationSource = recentLocation.onErrorComplete();
    LocationFetcher updateFetcher = new LocationFetcher(geoProvider, 2);
    Single updates = Single.fromCallable(updateFetcher);
    LocationMapper updateMapper = new LocationMapper(geoProvider, 2);
    Single currentLocation = updates.flatMap(updateMapper);
    LocationMapper locationHandler = (LocationMapper) geoProvider.d_2;
    Single handledLocation = currentLocation.doOnSuccess(locationHandler);
    // Fresh fixes go to the provider's own handler before the age filter; only those that pass are
    // handed to its MultiListener.
    Maybe filteredLocation = handledLocation.filter(ageFilter);
    MultiListener locationPublisher = (MultiListener) geoProvider.c_2;
    Maybe publishedLocation = filteredLocation.doOnSuccess(locationPublisher);
    Maybe locationOrCurrent = recentLocationSource.switchIfEmpty(publishedLocation);
    // Errors from the fresh update also become empty, which leads to the unfiltered update below.
    Maybe locationSource = locationOrCurrent.onErrorComplete();
    LocationFetcher retryFetcher = new LocationFetcher(geoProvider, 2);
    Single retryUpdates = Single.fromCallable(retryFetcher);
    Single retryLocation = retryUpdates.toObservable()
        .flatMap(new LocationMapper(geoProvider, 1)).doOnNext(locationHandler).firstOrError().doOnSuccess(locationPublisher);
    Single deviceLocation = locationSource.switchIfEmpty(retryLocation);
    TimeUnit unit = TimeUnit.SECONDS;
    Scheduler timeoutScheduler = Schedulers.computation();
    // The timeout counts from subscription and covers the last location, the fresh update and the
    // further update. It runs on the computation scheduler and errors after 5 s.
    Single timedLocation = deviceLocation.timeout(5, unit, timeoutScheduler);
    androidx.core.view.g locationMapper = new androidx.core.view.g(27);
    Single mappedLocation = timedLocation.map(locationMapper);
    // Any device-location failure, including the timeout, is replaced by the IP source.
    return mappedLocation.onErrorResumeNext(ipSource);
  }

  /**
   * doOnSuccess runs the merger over the place and then passes the forecast on unchanged.
   */
  public final Single fetchPlaceDetail(PlaceTO place) {
    return loader.getForecast(place).doOnSuccess(new PlaceDetailMerger(place, 2));
  }

  /**
   * Disposes the subscription for the id if it is still live and removes the id from
   * cancelledRequests. The map entry stays until a new request overwrites it or finishRequest
   * removes it. An unknown id changes nothing but the set.
   */
  public final void cancelRequest(String reqId) {
    Disposable dispo = subscriptions.get(reqId);
    if (dispo != null && !dispo.isDisposed()) {
      dispo.dispose();
    }
    cancelledRequests.remove(reqId);
  }

  /**
   * Same pattern as requestPlace: cancel any request with the same id, work on Schedulers.io(),
   * callbacks on the main thread.
   */
  public final void requestForecast(String requestId, PlaceTO place) {
    cancelRequest(requestId);
    Single src = fetchPlaceDetail(place).subscribeOn(Schedulers.io());
    ForecastConsumer onSuccess = new ForecastConsumer(this, requestId, place, 0);
    ForecastConsumer onError = new ForecastConsumer(this, requestId, place, 1);
    Disposable subs = src.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    subscriptions.put(requestId, subs);
  }

  /**
   * Forgets the subscription without disposing it and then broadcasts, so calling this twice sends
   * two broadcasts.
   */
  public final void finishRequest(String requestId, Long itemId) {
    cancelledRequests.add(requestId);
    subscriptions.remove(requestId);
    sendRequestDone(requestId, itemId);
  }
}
