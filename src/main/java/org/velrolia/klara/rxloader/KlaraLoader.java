/*
 * Central access point for the app's network lookups: a singleton that builds Retrofit connectors
 * over three shared OkHttp clients and exposes each lookup as an RxJava Single. initialize must
 * run before getInstance. Construction calls init, which creates every connector before handing
 * them to the global autocomplete and reverse-geo loaders. Autocomplete, place-detail and tracker
 * calls share one session id that stays fixed until startAutocompleteSession clears it. Several
 * lookups replace failures with defaults, or fall back to the global autocomplete chain, instead
 * of emitting an error.
 */
package org.velrolia.klara.rxloader;

import android.content.Context;
import android.util.Pair;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.ForecastDataJson;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.notification.NotificationDataJson;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.ForecastConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;
import org.velrolia.klara.rxloader.connector.NominatimConnector;
import org.velrolia.klara.rxloader.connector.NotificationConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;
import org.velrolia.klara.rxloader.mapper.AndroAutocompleteMapper;
import org.velrolia.klara.rxloader.mapper.PlaceByGoogleIdMapper;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class KlaraLoader {

    /**
     * Seconds; used for the connect, write and read timeouts of the domain-rotate and external
     * clients.
     */
    private static final long CONNECT_TIMEOUT = 10;

    private static final MLogger logger = MLog.getInstance(KlaraLoader.class);

    /**
     * Set only by the first initialize call.
     */
    private static KlaraLoader INSTANCE;

    /**
     * Each client is built on first request and then reused by every connector that asks for it,
     * so those connectors share its connection pool and interceptors.
     */
    private OkHttpClient clientPrivate;
    private OkHttpClient clientExternal;
    private OkHttpClient clientFastOrNever;

    private ForecastConnector forecastConnector;
    private GoogleMapsConnector googleMapsConnector;
    private IpToGeoConnector ipToGeoConnector;
    private NotificationConnector notificationConnector;
    private NominatimConnector nominatimConnector;
    private SeznamMapyConnector seznamMapyConnector;
    private VelroliaPeliasConnector velroliaPeliasConnector;
    private AndroGeoConnector androGeoConnector;

    private GlobalAutocompleteLoader globalAutocompleteLoader;
    private ReverseGeoLoader reverseGeoLoader;

    /**
     * Routes OkHttp request and response log lines to the "NET" logger at debug level; all three
     * clients' logging interceptors use it.
     */
    HttpLoggingInterceptor.Logger mLogger = new HttpLoggingInterceptor.Logger() {
        private final MLogger logger = MLog.getInstance("NET");

        @Override
        public void log(String message) {
            logger.debug(message);
        }
    };
    /**
     * Null until first needed; see getAutocompleteSessionId.
     */
    private String autocompleteSessionId;
    /**
     * Status of the latest country-specific autocomplete response. It is null after
     * startAutocompleteSession until a response arrives, and a failed request leaves it unchanged.
     */
    private AndroGeoConnector.AutocompleteStatus lastAndroAutocompleteStatus;
    private Context ctx;

    private KlaraLoader(Context ctx) {
        this.ctx = ctx;
        init();
    }

    /**
     * Only the first call creates the instance; later calls keep the original context and
     * connectors.
     */
    public static void initialize(Context context) {
        if (INSTANCE == null) INSTANCE = new KlaraLoader(context);
    }

    public static KlaraLoader getInstance() {
        if (INSTANCE == null)
            throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
        return INSTANCE;
    }

    /**
     * The connectors must exist before the two loaders are built, because the loaders receive them
     * in their constructors.
     */
    private void init() {
        forecastConnector = createForecastConnector();
        googleMapsConnector = createGoogleMapsConnector();
        androGeoConnector = createAndroGoogleMapsConnector();
        ipToGeoConnector = createIpToGeoConnector();
        notificationConnector = createNotificationConnector();
        nominatimConnector = createNominatimConnector();
        seznamMapyConnector = createSeznamMapyConnector();
        velroliaPeliasConnector = createVelroliaPeliasConnector();

        globalAutocompleteLoader = new GlobalAutocompleteLoader(googleMapsConnector, seznamMapyConnector, velroliaPeliasConnector);
        reverseGeoLoader = new ReverseGeoLoader(googleMapsConnector, nominatimConnector, androGeoConnector, velroliaPeliasConnector);
    }

    /**
     * Uses the external client, which has 10-second timeouts, full body logging and OkHttp retry
     * on connection failure. The IP-to-geo and Google Maps connectors share the same client.
     */
    private NotificationConnector createNotificationConnector() {
        return new Retrofit.Builder()
                .client(getExternalHttpClient())
                .baseUrl(NotificationConnector.SERVER_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NotificationConnector.class);
    }

    private IpToGeoConnector createIpToGeoConnector() {
        return new Retrofit.Builder()
                .client(getExternalHttpClient())
                .baseUrl("https://iptogeo.appspot.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IpToGeoConnector.class);
    }

    private GoogleMapsConnector createGoogleMapsConnector() {
        return new Retrofit.Builder()
                .client(getExternalHttpClient())
                .baseUrl("https://maps.googleapis.com/maps/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GoogleMapsConnector.class);
    }

    /**
     * Uses the fast-or-never client, as do the Pelias, Nominatim and Seznam connectors. A slow
     * service on it fails quickly and the caller's error handling takes over.
     */
    private AndroGeoConnector createAndroGoogleMapsConnector() {
        return new Retrofit.Builder()
                .client(getFastOrNeverHttpClient())
                .baseUrl("http://geo.forecast-app.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AndroGeoConnector.class);
    }

    private VelroliaPeliasConnector createVelroliaPeliasConnector() {
        return new Retrofit.Builder()
                .client(getFastOrNeverHttpClient())
                .baseUrl("http://1.pelias.forecast-app.example/v1/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(VelroliaPeliasConnector.class);
    }

    private NominatimConnector createNominatimConnector() {
        return new Retrofit.Builder()
                .client(getFastOrNeverHttpClient())
                .baseUrl("https://nominatim.openstreetmap.org/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NominatimConnector.class);
    }

    private ForecastConnector createForecastConnector() {
        return new Retrofit.Builder()
                .client(getDomainRotateHttpClient())
                .baseUrl(ForecastConnector.SERVER_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ForecastConnector.class);
    }

    private SeznamMapyConnector createSeznamMapyConnector() {
        return new Retrofit.Builder()
                .client(getFastOrNeverHttpClient())
                .baseUrl("https://api.mapy.cz/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SeznamMapyConnector.class);
    }

    /**
     * Unlike the other two clients, this one disables retry on connection failure, so a failed
     * connection surfaces as an error instead of being retried. The URL interceptor is added
     * before the logger, so the BASIC log lines show the request as that interceptor passes it on.
     */
    private OkHttpClient getDomainRotateHttpClient() {
        if (clientPrivate != null) return clientPrivate;
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(mLogger);
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientPrivate = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(new KlaraServerUrlInterceptor())
                .addInterceptor(logInterceptor)
                .build();
        return clientPrivate;
    }

    private OkHttpClient getExternalHttpClient() {
        if (clientExternal != null) return clientExternal;
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(mLogger);
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientExternal = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        return clientExternal;
    }

    private OkHttpClient getFastOrNeverHttpClient() {
        if (clientFastOrNever != null) return clientFastOrNever;
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(mLogger);
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientFastOrNever = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
        return clientFastOrNever;
    }

    /**
     * Converts the JSON into ForecastData and then fills in sunrise information from the same
     * place, so place.location must be non-null.
     */
    public Single<ForecastData> getForecast(final PlaceTO place) {
        return forecastConnector.getForecast(place.location.getLat(), place.location.getLon(), place.location.getElv())
                .map(new Function<ForecastDataJson, ForecastData>() {
                    @Override
                    public ForecastData apply(ForecastDataJson forecast) throws Exception {
                        ForecastData data = ForecastData.loadFromTOJson(forecast);
                        data.initSunRiseInfo(place);
                        return data;
                    }
                });
    }

    /**
     * Errors are not handled here and reach the subscriber.
     */
    public Single<GeoPoint> getGeoFromIp() {
        return ipToGeoConnector.getGeoData()
                .map(new Function<IpToGeoConnector.GeoDataJson, GeoPoint>() {
                    @Override
                    public GeoPoint apply(IpToGeoConnector.GeoDataJson data) throws Exception {
                        return new GeoPoint(data.lat, data.lon);
                    }
                });
    }

    /**
     * Coordinates are sent as one "lat,lng" string built from the Double values, so 50.1 and 14.4
     * give "50.1,14.4". Any failure, from the network or from the mapping step, emits 0.0 instead
     * of an error.
     */
    public Single<Double> getAltitude(Double lat, Double lng) {
        return androGeoConnector.altitude(lat+","+lng)
                .map(new Function<AndroGeoConnector.AltResult, Double>() {
                    @Override
                    public Double apply(AndroGeoConnector.AltResult altResult) {
                        return (altResult.altitude) + 0.0d;
                    }
                })
                .onErrorReturnItem(0.0d);
    }

    /**
     * Falls back to the device's default time zone id when the response or its timezone is null,
     * or when the request fails. The id used for a failure is read when this method is called, not
     * when the error occurs.
     */
    public Single<String> getTimeZone(Double lat, Double lng) {
        String latLng = lat+","+lng;
        return androGeoConnector.timezone(latLng)
                .map(new Function<AndroGeoConnector.TimezoneResult, String>() {
                    @Override
                    public String apply(AndroGeoConnector.TimezoneResult timezoneResult) {
                        if (timezoneResult != null && timezoneResult.timezone != null) return timezoneResult.timezone;
                        return TimeZone.getDefault().getID();
                    }
                })
                .onErrorReturnItem(TimeZone.getDefault().getID());
    }

    private Single<List<PlaceTO>> getSuggestedPlacesGlobal(String input) {
        return globalAutocompleteLoader.getSuggestedPlaces(input, getAutocompleteSessionId());
    }

    /**
     * Empty input returns an empty list without any request. With isGlobalOnly set, the
     * country-specific service is skipped. Otherwise that service is asked first, using the device
     * country code, and its status decides the route: OK maps its items, NOT_SUPPORTED goes to the
     * global chain, and any other status yields an empty list.
     */
    public Single<List<PlaceTO>> getSuggestedPlaces(final String input, boolean isGlobalOnly) {
        if (input.isEmpty()) return Single.just(Collections.<PlaceTO>emptyList());
        if (isGlobalOnly) {
            return getSuggestedPlacesGlobal(input);
        } else {
            return androGeoConnector.autocomplete(
                    Locale.getDefault().getCountry(),
                    input,
                    getAutocompleteSessionId())
                .flatMap(new Function<AndroGeoConnector.AutocompleteResult, SingleSource<? extends List<PlaceTO>>>() {
                    @Override
                    public SingleSource<? extends List<PlaceTO>> apply(final AndroGeoConnector.AutocompleteResult result) throws Exception {
                        // Recorded before branching, so getLastAndroAutocompleteStatus tells
                        // callers which route the last response took.
                        lastAndroAutocompleteStatus = result.status;
                        if (result.status == AndroGeoConnector.AutocompleteStatus.OK) {
                            logger.debug("Velrolia czech GEO autocomplete returned OK response");
                            return new AndroAutocompleteMapper().apply(result);
                        } else if (result.status == AndroGeoConnector.AutocompleteStatus.NOT_SUPPORTED) {
                            logger.debug("Velrolia czech GEO autocomplete returned NOT_SUPPORTED response, will try global geo service");
                            return getSuggestedPlacesGlobal(input);
                        } else {
                            logger.debug("Velrolia czech GEO autocomplete returned unknown response, returning empty list");
                            return Single.just(Collections.<PlaceTO>emptyList());
                        }
                    }
                })
                .onErrorResumeNext(new Function<Throwable, SingleSource<List<PlaceTO>>>() {
                    @Override
                    public SingleSource<List<PlaceTO>> apply(Throwable throwable) throws Exception {
                        logger.error("Velrolia czech GEO autocomplete failed on exception: "+throwable.getMessage()+", will use global geo coder");
                        return getSuggestedPlacesGlobal(input);
                    }
                });

        }
    }

    /**
     * Creates a random UUID on first use and returns the same one on every later call.
     * Autocomplete, detail and tracker requests made between two startAutocompleteSession calls
     * therefore share one id.
     */
    private String getAutocompleteSessionId() {
        if (autocompleteSessionId == null) {
            autocompleteSessionId = UUID.randomUUID().toString();
        }
        return autocompleteSessionId;
    }

    /**
     * Clearing the id makes the next request create a new one; the status is cleared so it
     * reflects only the new session.
     */
    public void startAutocompleteSession() {
        autocompleteSessionId = null;
        lastAndroAutocompleteStatus = null;
    }

    public AndroGeoConnector.AutocompleteStatus getLastAndroAutocompleteStatus() {
        return lastAndroAutocompleteStatus;
    }

    public Single<GeoPoint> getPlaceGeoByGoogleId(final String id) {
        // The tracker event and the request both call getAutocompleteSessionId, so they get the
        // same id even if none existed before.
        GATracker.getInstance().logEvent(GATracker.Event.google_detail, new Pair<>(GATracker.Param.autocomplete_session, getAutocompleteSessionId()));
        return googleMapsConnector.getPlaceDetail(id, Locale.getDefault().getLanguage(), getAutocompleteSessionId())
                .map(new PlaceByGoogleIdMapper());
    }

    /**
     * A status other than OK becomes an error of the Single, with the requested id in its message.
     */
    public Single<AndroGeoConnector.PlaceDetail> getAndroGeoPlaceDetail(final String xid) {
        return androGeoConnector.detail(xid, getAutocompleteSessionId())
                .map(new Function<AndroGeoConnector.DetailResult, AndroGeoConnector.PlaceDetail>() {
                    @Override
                    public AndroGeoConnector.PlaceDetail apply(AndroGeoConnector.DetailResult detailResult) throws Exception {
                        if (detailResult.status != AndroGeoConnector.AutocompleteStatus.OK)
                            throw new RuntimeException("place detail not found in andro geo for id="+xid);
                        return detailResult.item;
                    }
                });
    }

    public Single<PlaceTO> getNearestPlace(Double lat, Double lon) {
        // Hands the context kept since initialize on to the reverse-geo loader.
        return reverseGeoLoader.getPlaceByGeo(ctx, new GeoPoint(lat,lon));
    }

    public Single<NotificationDataJson> getNotificationData(Double lat, Double lon, Integer previousMinutesInterval, Integer nextMinutesInterval) {
        // Passed straight to the connector on the external client; errors reach the subscriber
        // unchanged.
        return notificationConnector.getNotificationData(lat, lon, previousMinutesInterval, nextMinutesInterval);
    }
}
