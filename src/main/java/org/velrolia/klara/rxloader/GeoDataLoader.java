/*
 * Holds the HTTP clients, connectors and autocomplete providers used for geo and forecast lookups,
 * and exposes those lookups as RxJava Singles. The constructor assigns nothing, so the connector
 * and provider fields must be set before the matching method is called. HTTP clients are built
 * lazily and cached. Altitude and timezone lookups turn errors into a default value. Autocomplete
 * reads a provider order from remote config and runs the chosen AutocompleteProvider instances in
 * that order.
 */
package org.velrolia.klara.rxloader;

import androidx.appcompat.app.V;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Single;
import io.reactivex.internal.observers.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.MultiListener;
import org.velrolia.klara.PlaceForecastMerger;
import org.velrolia.klara.common.ForecastDataJson;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.ForecastConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;
import org.velrolia.klara.rxloader.connector.NominatimConnector;
import org.velrolia.klara.rxloader.connector.NotificationConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;

public final class GeoDataLoader {
    public static GeoDataLoader instance;

    public OkHttpClient httpClient;
    public OkHttpClient secondaryHttpClient;
    public OkHttpClient forecastHttpClient;

    public GlobApplication application;

    public IpToGeoConnector ipToGeoConnector;
    public VelroliaPeliasConnector peliasConnector;
    public SeznamMapyConnector seznamMapyConnector;
    public GoogleMapsConnector googleMapsConnector;
    public NominatimConnector nominatimConnector;
    public AndroGeoConnector andGeoConnector;
    public NotificationConnector notificationConnector;
    public ForecastConnector forecastConnector;

    /**
     * Its c_2, d_2 and b_3 fields hold the AutocompleteProvider instances that providerSearch
     * picks for SEZNAM, VELROLIA_PELIAS and GOOGLE respectively.
     */
    public V autocompleteProviders;
    /**
     * Last status written by AutocompleteResultMapper.
     */
    public AndroGeoConnector.AutocompleteStatus lastStatus;

    public com.valnetia.sdk.SdkManager placeLookup;

    public GeoDataLoader() {
    }

    /**
     * A single random UUID per loader, created on first use and reused for every autocomplete
     * session, so all queries log the same session id.
     */
    public String getSessionId() {
        if(sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public String sessionId;

    /**
     * Built once and cached. The 20-second timeouts and body-level logging apply to every request
     * made through it.
     */
    public OkHttpClient getHttpClient() {
        if(httpClient != null) {
            return httpClient;
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(logging);

        builder.connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        httpClient = builder.build();
        return httpClient;
    }

    /**
     * Built the same way but with much shorter timeouts (500 ms to connect, 1 s to read or write),
     * and cached separately.
     */
    public OkHttpClient getGeoHttpClient() {
        if(secondaryHttpClient != null) {
            return secondaryHttpClient;
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(logging);

        builder.connectTimeout(500, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        secondaryHttpClient = builder.build();
        return secondaryHttpClient;
    }

    public Single getForecast(final PlaceTO place) {
        // Sends the place's latitude, longitude and elevation; the response is mapped by a
        // PlaceForecastMerger built around the same place.
        Single<ForecastDataJson> forecast = forecastConnector.getForecast(place.location.getLat(), place.location.getLon(), place.location.getElv());
        return forecast.map(new PlaceForecastMerger(place));
    }

    public Single<Double> getAltitude(Double lat, Double lon) {
        // The connector takes a single "lat,lon" string such as "50.08,14.42", built with Double's
        // default string form.
        Single<AndroGeoConnector.AltResult> altitude = andGeoConnector.altitude(lat + "," + lon);
        Single<Double> mapped = altitude.map(new AltitudeMapper());
        // Errors are first handed to MultiListener(6) and then replaced by 0.0, so callers always
        // get a value and cannot tell a failed lookup from a real altitude of zero.
        Single<Double> guarded = mapped.doOnError(new MultiListener(6));
        Double defaultAltitude = 0.0;
        return guarded.onErrorReturnItem(defaultAltitude);
    }

    public Single<List<PlaceTO>> autocomplete(String query) {
        return providerSearch(autocompleteProviders, query);
    }

    public Single<String> getTimezone(Double lat, Double lon) {
        final String ll = lat + "," + lon;
        Single<AndroGeoConnector.TimezoneResult> timezone = andGeoConnector.timezone(ll);
        Single<String> mapped = timezone.map(new TimezoneMapper());
        String defaultId = TimeZone.getDefault().getID();
        // Unlike getAltitude, errors are not reported to a listener. They yield the device's
        // default zone id, which is also what a missing timezone in the response yields.
        return mapped.onErrorReturnItem(defaultId);
    }

    private Single<List<PlaceTO>> providerSearch(V providers, String query) {
        String sessionId = getSessionId();
        // The session carries the query in b_3, the session id in c_2 and the remaining-provider
        // iterator in d_2; AutocompleteProvider.search reads the first two.
        V session = new V(25, false);
        session.b_3 = query;
        session.c_2 = sessionId;
        final ArrayList<AutocompleteProvider> selected = new ArrayList<>();

        String remoteProvidersString = ((FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate)
                .getString("geo_global_autocomplete_providers");
        // Splits on commas with optional surrounding whitespace. Unknown names are ignored, and a
        // repeated name adds the same provider again; for example "GOOGLE , SEZNAM" runs Google
        // first, then Seznam. An empty string yields one empty key, so no provider is selected.
        String[] constants = remoteProvidersString.split("\\s*,\\s*");

        Arrays.toString(constants);

        for(String key : constants) {
            switch(key) {
                case "SEZNAM":
                    selected.add((AutocompleteProvider) providers.c_2);
                    break;
                case "VELROLIA_PELIAS":
                    selected.add((AutocompleteProvider) providers.d_2);
                    break;
                case "GOOGLE":
                    selected.add((AutocompleteProvider) providers.b_3);
                    break;
                default:
                    break;
            }
        }

        Iterator iterator = selected.iterator();
        // The iterator is stored on the session, which is also handed to the error handler below.
        session.d_2 = iterator;
        if(iterator.hasNext()) {
            AutocompleteProvider first = (AutocompleteProvider) ((Iterator) session.d_2).next();
            Single result = first.search(session);
            // falls through to the next selected provider when this one fails
            o nextProvider = new o(first, session, 7, false);
            return result.onErrorResumeNext(nextProvider);
        } else {
            // With no recognised provider the result is an empty list, not an error.
            return Single.just(Collections.<PlaceTO>emptyList());
        }
    }
}
