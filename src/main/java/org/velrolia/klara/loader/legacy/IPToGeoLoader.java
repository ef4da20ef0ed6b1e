/*
 * Looks up an approximate location by calling an IP-geolocation endpoint that takes no query
 * parameters and an API-code header. The JSON reply is mapped onto GeoData and passed to
 * geoLoaded, or loadingError is called on failure. loadGeo replaces any tracked request with the
 * same id and enqueues the call on OkHttp. The callbacks clear the tracking entry through
 * removeIfCurrent, so an older call never clears a newer request's entry. initialize must run once
 * before getInstance.
 */
package org.velrolia.klara.loader.legacy;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.UDPLogger;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.HTTPClient;

public class IPToGeoLoader {
    /**
     * Gson fills these fields by name from the reply, and fields missing from the reply stay null;
     * lat and lon are boxed so that loadGeo can detect this after parsing.
     */
    public static class GeoData {
        public Double lat;
        public Double lon;
        public String city;
        public String region;
        public String country;
    }

    public static final String URL_IPTOGEO = "https://iptogeo.appspot.com";
    public static final String HEADER_API_CODE = "X-Api-Code";
    public static final String API_CODE = "YOUR_IPTOGEO_API_CODE";

    public static abstract class IPToGeoRequest {
        private String id;

        public IPToGeoRequest(String id) {
            this.id = id;
        }

        public abstract void geoLoaded(GeoData result, Context context);
        public abstract void loadingError(Context context);

        public String getId() {
            return id;
        }
    }

    private static final MLogger logger = MLog.getInstance(IPToGeoLoader.class);
    private final OkHttpClient client = HTTPClient.getHTTPClient();
    private static IPToGeoLoader INSTANCE;

    private final Context context;

    private final Map<String, IPToGeoRequest> inProcess =
            Collections.synchronizedMap(new HashMap<String, IPToGeoRequest>());

    private IPToGeoLoader(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new IPToGeoLoader(context);
        }
    }

    public static IPToGeoLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("IPToGeoLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    public synchronized void loadGeo(final IPToGeoRequest fcReq) {
        logger.debug("Executing loader");

        GATracker.getInstance().logNetworking("IPToGeoLoader", "");

        HttpUrl url = HttpUrl.parse(URL_IPTOGEO).newBuilder().build();


        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader(HEADER_API_CODE, API_CODE)
                .tag(fcReq)
                .build();

        // Removing then putting leaves only this request tracked under the id; an earlier call
        // with the same id keeps running, but its removeIfCurrent no longer matches.
        cancel(fcReq.getId());

        inProcess.put(fcReq.getId(), fcReq);
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                IPToGeoRequest freq = (IPToGeoRequest)call.request().tag();
                // Removed before loadingError, so isLoading is false inside the callback.
                removeIfCurrent(freq);
                try {
                    UDPLogger.log("LDRERR:IPGEO", e);
                    logger.error("Failed to complete request: " + freq.getId(), e);
                    GATracker.getInstance().logError(IPToGeoLoader.class.getSimpleName(), e.getMessage());
                    freq.loadingError(context);
                } catch (Exception ee) {
                    logger.error("Error delegating failed request: " + freq.getId(), ee);
                }
            }

            @Override public void onResponse(Call call, Response resp) throws IOException {
                IPToGeoRequest freq = (IPToGeoRequest)resp.request().tag();
                try {
                    // A non-success status goes to the catch, and the finally still closes the
                    // body.
                    if (!resp.isSuccessful()) throw new IOException("Unexpected code " + resp);

                    Gson gson = new Gson();
                    GeoData gd = gson.fromJson(resp.body().string(), GeoData.class);
                    // A reply without coordinates counts as a failure, e.g. {"city":"X"} parses
                    // but leaves lat null.
                    if(gd.lat == null || gd.lon == null) {
                        throw new RuntimeException("Lat lon missing!");
                    }
                    removeIfCurrent(freq);
                    // If geoLoaded throws, the catch below then also calls loadingError for the
                    // same request.
                    freq.geoLoaded(gd, context);
                } catch (Exception e) {
                    try {
                        logger.error("Failed to process response: " + freq.getId());
                        GATracker.getInstance().logError(IPToGeoLoader.class.getSimpleName(), e.getMessage());
                        freq.loadingError(context);
                    } catch (Exception ee) {
                        logger.error("Error delegating failed request: " + freq.getId(), ee);
                    }
                } finally {
                    // Closes the body and clears the entry on every path, including error paths
                    // that did not remove it earlier; a second removal does nothing because
                    // removeIfCurrent only removes a matching entry.
                    resp.body().close();
                    removeIfCurrent(freq);
                }

            }
        });

    }

    public synchronized boolean isLoading(String id) {
        return inProcess.keySet().contains(id);
    }

    /**
     * Removes only the tracking entry; the call still completes and invokes geoLoaded or
     * loadingError.
     */
    public synchronized void cancel(String id) {
        IPToGeoRequest tag = inProcess.get(id);
        if(tag != null) {
            inProcess.remove(id);
        }
    }

    /**
     * Compares by identity while holding the map's own lock, so the get and remove act as one step
     * against other map calls. For example, with an old request A and a newer B under id "x", A's
     * callback finds B and leaves it.
     */
    private void removeIfCurrent(IPToGeoRequest freq) {
        synchronized (inProcess) {
            if (inProcess.get(freq.getId()) == freq) {
                inProcess.remove(freq.getId());
            }
        }
    }
}
