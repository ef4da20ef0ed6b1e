package androidx.appcompat.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.velrolia.klara.AutocompleteManager;
import org.velrolia.klara.GlobApplication;
import org.velrolia.klara.appwidget.WidgetReceiver;
import org.velrolia.klara.rxloader.AutocompleteProvider;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.lib.LocationPermissions;

/**
 * App state holder; the kind tells what the fields hold.
 * Kind 25: one autocomplete search (b_3 query, c_2 session id, d_2 iterator of the providers left).
 * Kind 27: one reverse-geocoding lookup (b_3 the application, c_2 the GeoPoint, d_2 iterator of
 * the geocoders left).
 * Kind 29: GeoTruth's API config for its SignedApiClient (b_3 the host, c_2 the public key in Base64,
 * d_2 the API key), made from the gt_config blob.
 * Kind 28: the location provider singleton f (b_3 the application, c_2 the consumer that publishes
 * a foreground location, d_2 the consumer that stores it through T).
 * Kind 24: success handler of one remote autocomplete search (b_3 the AutocompleteManager, c_2
 * the query, d_2 the cache key); the places are cached and merged with the saved ones.
 * The three-connector constructor holds the global autocomplete providers (b_3 Google, c_2 Seznam,
 * d_2 Pelias).
 */
public final class V implements Consumer, com.valnetia.sdk.callback.RoamResultCallback {

    public static V f;

    /**
     * The "location" preferences: lat and lon in millionths of a degree, time in milliseconds.
     */
    public static SharedPreferences g_2;

    public final int kind;
    public Object b_3;
    public Object c_2;
    public Object d_2;

    public V(int kind, boolean unused) {
        this.kind = kind;
    }

    public V(AutocompleteManager manager, String query, String cacheKey, int kind, boolean unused) {
        this.kind = kind;
        this.b_3 = manager;
        this.c_2 = query;
        this.d_2 = cacheKey;
    }

    /**
     * The valnetia RoamService's network controller (b_3 the service, c_2 its location helper,
     * d_2 the network callback that o() registers and the service unregisters on destroy).
     */
    public V(android.app.Service service) {
        this.kind = 0;
        this.b_3 = service;
        this.c_2 = new androidx.appcompat.widget.w(service, 2);
        this.d_2 = new com.valnetia.sdk.util.RoamNetworkCallback(0, this);
    }

    /**
     * Registers the network callback for the default network.
     */
    public void o() throws com.valnetia.sdk.exception.SdkException {
        ((android.net.ConnectivityManager) ((android.app.Service) b_3).getSystemService("connectivity"))
                .registerDefaultNetworkCallback((com.valnetia.sdk.util.RoamNetworkCallback) d_2);
    }

    /**
     * Kind 15: handler of the valnetia SDK's init request (b_3 the NetworkClient, c_2 the secret
     * key, d_2 the completion, appset.e kind 28: b its SdkManager). It logs whether the back end
     * accepted the device.
     */
    public V(Object client, String secretKey, Object completion, int kind, boolean unused) {
        this.kind = kind;
        this.b_3 = client;
        this.c_2 = secretKey;
        this.d_2 = completion;
    }

    @Override
    public void onHttpError(retrofit2.Response response) {
        com.valnetia.sdk.SdkManager.log(6, "Roam", "SDK Init: Success");
    }

    @Override
    public void onError(com.valnetia.sdk.models.ErrorInfo error) {
        com.valnetia.sdk.SdkManager.log(3, "INIT_ERROR", "SDK Init failed: " + error.message);
    }

    @Override
    public void onFailure(com.valnetia.sdk.models.ErrorInfo error) {
        com.valnetia.sdk.SdkManager.log(3, "INIT_ERROR", "SDK Init failed: " + error.message);
    }

    @Override
    public void accept(Object places) {
        AutocompleteManager manager = (AutocompleteManager) b_3;
        manager.sourcePlaces = (List) places;
        manager.query = (String) c_2;
        AutocompleteManager.placeCache.put(d_2, places);
        manager.mergeAutocompleteResults();
    }

    public V(GoogleMapsConnector googleMapsConnector, SeznamMapyConnector seznamMapyConnector,
             VelroliaPeliasConnector peliasConnector) {
        this.kind = 26;
        AutocompleteProvider google = new AutocompleteProvider(1);
        google.connector = googleMapsConnector;
        AutocompleteProvider seznam = new AutocompleteProvider(2);
        seznam.connector = seznamMapyConnector;
        AutocompleteProvider pelias = new AutocompleteProvider(0);
        pelias.connector = peliasConnector;
        this.b_3 = google;
        this.c_2 = seznam;
        this.d_2 = pelias;
    }

    /**
     * The location provider set up in GlobApplication.onCreate.
     */
    public static V C() {
        return f;
    }

    /**
     * Registers location updates that the platform delivers in the background as the broadcast
     * org.velrolia.klara.ACTION_LOCATION_CHANGED to WidgetReceiver. Without location permission
     * nothing is registered.
     */
    public void S() {
        Context context = (GlobApplication) b_3;
        if (!LocationPermissions.hasLocationPermission(context)) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        if (locationManager == null) {
            return;
        }
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction("org.velrolia.klara.ACTION_LOCATION_CHANGED");
        // The platform adds the location as an extra, so the intent must stay mutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        // Same provider and throttling as the foreground updates in LocationUpdateEmitter.
        locationManager.requestLocationUpdates(Build.VERSION.SDK_INT >= 31 ? "fused" : "network", 30000L, 100.0F, pendingIntent);
    }

    /**
     * Stores the location in the "location" preferences, where LocationFetcher reads it back.
     */
    public void T(Location location) {
        if (g_2 == null) {
            g_2 = ((GlobApplication) b_3).getSharedPreferences("location", 0);
        }
        g_2.edit()
                .putLong("lat", (long) (location.getLatitude() * 1E06))
                .putLong("lon", (long) (location.getLongitude() * 1E06))
                .putLong("time", location.getTime())
                .apply();
    }
}
