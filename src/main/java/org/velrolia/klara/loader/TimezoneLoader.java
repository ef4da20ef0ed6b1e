/*
 * A single process-wide instance asks the Google Time Zone endpoint for the zone id at a latitude
 * and longitude and delivers it to the request together with the Context that was given to
 * initialize. Pending calls are tracked in inProcess by request id. Starting a request with an id
 * that is already pending cancels the earlier call. The success path calls timezoneLoaded, and
 * every failure path calls loadingError. The tracking entry is cleared in both cases.
 */
package org.velrolia.klara.loader;

import android.content.Context;

import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.velrolia.UDPLogger;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.HTTPClient;
import org.velrolia.klara.common.MLog;
import org.velrolia.klara.common.MyOkHttpClient;

/**
 * An HTTP loader for the Google timezone of a location. Implemented as a Singleton.
 */
public class TimezoneLoader {

    public static final String URL_TIMEZONE = "https://maps.googleapis.com/maps/api/timezone/json";
    private final static MLog logger = MLog.getInstance(TimezoneLoader.class);
    private static TimezoneLoader INSTANCE;
    private final MyOkHttpClient client = HTTPClient.getHTTPClient();
    private final Context context;
    /**
     * Holds the pending request per id. The request object is also the call's tag, which cancel
     * relies on.
     */
    private final Map<String, TimezoneLoaderRequest> inProcess = Collections.synchronizedMap(new HashMap<String, TimezoneLoaderRequest>());

    private TimezoneLoader(Context c) {
        this.context = c;
    }

    /**
     * Only the first call creates the instance and stores its Context. Every later call is
     * ignored.
     */
    public static void initialize(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new TimezoneLoader(c);
        }
    }

    public static TimezoneLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("ForecastLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    /**
     * Synchronized so that replacing a pending request with the same id happens as one step
     * relative to cancel and isLoading.
     */
    public synchronized void loadTimezone(final TimezoneLoaderRequest fcReq) {
        logger.debug("Executing loader");
        GATracker.getInstance().logNetworking("Google Timezone API / timezone", fcReq.getLat() + ";" + fcReq.getLon());
        HttpUrl url = HttpUrl.parse(URL_TIMEZONE).newBuilder()
                .addQueryParameter("location", fcReq.getLat() + "," + fcReq.getLon())
                .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(fcReq)
                .build();

        // Cancel before put, so an id never has two tracked calls.
        cancel(fcReq.getId());
        inProcess.put(fcReq.getId(), fcReq);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                TimezoneLoaderRequest freq = (TimezoneLoaderRequest) request.tag();
                // Under the loader's lock, a failure is ignored when the map no longer holds this
                // exact request object, for example after a cancel or a replacement. Otherwise the
                // entry is removed before the request is notified.
                synchronized (TimezoneLoader.this) {
                    if (inProcess.get(freq.getId()) != freq) {
                        return;
                    }
                    inProcess.remove(freq.getId());
                }
                // Exceptions from logging or from the caller's loadingError are caught and logged
                // so they do not escape into the HTTP callback.
                try {
                    GATracker.getInstance().logError(TimezoneLoader.class.getSimpleName(), e.getMessage());
                    UDPLogger.log("LDRERR:TZ", e);
                    logger.error("Failed to complete request: " + freq.getId(), e);
                    freq.loadingError(context);
                } catch (Exception ex) {
                    logger.error("Error delegating failed request: " + freq.getId(), ex);
                }
            }

            @Override
            public void onResponse(Response resp) throws IOException {
                TimezoneLoaderRequest freq = (TimezoneLoaderRequest) resp.request().tag();
                try {
                    if (resp.isSuccessful()) {
                        JsonParser parser = new JsonParser();
                        // Expects a top-level string member timeZoneId. If it is absent or the
                        // body is not a JSON object, the catch below reports loadingError.
                        String tzid = parser.parse(resp.body().string()).getAsJsonObject()
                                .getAsJsonPrimitive("timeZoneId").getAsString();
                        // Removed before timezoneLoaded runs, so isLoading already returns false
                        // for this id inside the callback.
                        inProcess.remove(freq.getId());
                        freq.timezoneLoaded(tzid, context);
                    } else {
                        resp.body().close();
                        throw new IOException("Unexpected code " + resp);
                    }
                } catch (Exception ex) {
                    try {
                        GATracker.getInstance().logError(TimezoneLoader.class.getSimpleName(), ex.getMessage());
                        logger.error("Failed to process response: " + freq.getId());
                        freq.loadingError(context);
                    } catch (Exception exx) {
                        logger.error("Error delegating failed request: " + freq.getId(), exx);
                    }
                } finally {
                    // Clears the id again whatever the outcome. Unlike onFailure, this removal
                    // does not check that the map holds this same object.
                    inProcess.remove(freq.getId());
                }
            }
        });
    }

    public synchronized boolean isLoading(String actId) {
        return inProcess.keySet().contains(actId);
    }

    public synchronized void cancel(String reqId) {
        Object tag = inProcess.get(reqId);
        if ((tag != null)) {
            client.saveCancel(tag);
            inProcess.remove(reqId);
        }
    }

    /**
     * Subclassed per lookup. The id keys tracking and cancellation, and lat and lon form the
     * queried location.
     */
    public static abstract class TimezoneLoaderRequest {

        private String id;
        private double lat;
        private double lon;

        public TimezoneLoaderRequest(String id, double lat, double lon) {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
        }

        public String getId() {
            return id;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public abstract void loadingError(Context context);

        public abstract void timezoneLoaded(String tzid, Context context);
    }

}
