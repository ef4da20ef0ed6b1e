/*
 * Fetches the terrain elevation for a GeoPoint from the Geonames gtopo30 service over an
 * asynchronous OkHttp call. The point with that elevation goes to the request's onSuccess;
 * otherwise onError is called. getElevation registers the request by id in inProcess before
 * enqueuing, and finishSuccess or finishError removes it after the callback, so isLoading tells
 * whether a result is still pending. The callbacks run on OkHttp's background thread, not the
 * caller's. initialize must be called once before getInstance.
 */
package org.velrolia.klara.loader.legacy;

import android.content.Context;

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
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.HTTPClient;

public class ElevationLoader {

    public static final String URL_ELEVATION = "http://api.geonames.org/gtopo30";

    /**
     * Callers subclass this to receive the outcome; the id keys the tracking map, so two requests
     * with the same id share one entry.
     */
    public static abstract class ElevationLoaderRequest {
        private String id;
        private GeoPoint geoPoint;

        public ElevationLoaderRequest(String id, GeoPoint geoPoint) {
            this.id = id;
            this.geoPoint = geoPoint;
        }

        public GeoPoint getGeoPoint() {
            return geoPoint;
        }

        public String getId() {
            return id;
        }

        protected abstract void onSuccess(GeoPoint result);
        protected abstract void onError();
    }

    private static final MLogger logger = MLog.getInstance(ElevationLoader.class);
    private final OkHttpClient client = HTTPClient.getHTTPClient();
    private static ElevationLoader INSTANCE;

    private final Context context;
    /**
     * A synchronized map, because entries are added under the loader's lock but removed from
     * OkHttp callback threads that don't hold it.
     */
    private final Map<String, ElevationLoaderRequest> inProcess =
            Collections.synchronizedMap(new HashMap<String, ElevationLoaderRequest>());

    private ElevationLoader(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ElevationLoader(context);
        }
    }

    public static ElevationLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("ElevationLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    public synchronized void getElevation(final ElevationLoaderRequest fcReq) {
        logger.debug("Executing loader");

        GATracker.getInstance().logNetworking("Geonames / gtopo30(elevation)", fcReq.geoPoint.toString());

        HttpUrl url = HttpUrl.parse(URL_ELEVATION).newBuilder()
                .addQueryParameter("lat", String.valueOf(fcReq.geoPoint.getLat()))
                .addQueryParameter("lng", String.valueOf(fcReq.geoPoint.getLon()))
                .addQueryParameter("username", "YOUR_GEONAMES_USERNAME")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(fcReq)
                .build();

        // Registered before enqueueing, so the entry exists before any callback can remove it.
        inProcess.put(fcReq.getId(), fcReq);
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                GATracker.getInstance().logError(ElevationLoader.class.getSimpleName(), e.getMessage());
                UDPLogger.log("LDRERR:ELEV", e);
                logger.error("Failed to complete request", e);
                finishError(fcReq);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    // The body is read as plain text and trimmed, so a trailing newline does not
                    // break the marker comparison or the float parse.
                    String body = response.body().string().trim();
                    // Starts at 0, so the -9999 no-data marker yields elevation 0 instead of an
                    // error.
                    float elevation = 0;

                    // -9999 marks a point without elevation data
                    if(!"-9999".equals(body)) {
                        try {
                            elevation = Float.parseFloat(body);
                        } catch (NumberFormatException e) {
                            // A body that is neither the marker nor a number, e.g. "abc", is
                            // reported through onError.
                            finishError(fcReq);
                            return;
                        }
                    }
                    finishSuccess(fcReq, fcReq.geoPoint.setElv(elevation));
                } else {
                    // Non-success responses are closed here because their body is never read; on
                    // the success branch, string() reads and closes the body.
                    response.close();
                    GATracker.getInstance().logError(ElevationLoader.class.getSimpleName(), "got bad response");
                    finishError(fcReq);
                }
            }
        });

    }

    public synchronized boolean isLoading(String id) {
        return inProcess.keySet().contains(id);
    }

    /**
     * Removes only the tracking entry so that isLoading returns false; the enqueued call continues
     * and its onSuccess or onError still runs.
     */
    public synchronized void cancel(String id) {
        ElevationLoaderRequest tag = inProcess.get(id);
        if(tag != null) {
            inProcess.remove(id);
        }
    }

    /**
     * The finally block removes the entry even if onSuccess throws, so a failing callback cannot
     * leave the id marked as loading; isLoading is still true inside the callback.
     */
    private void finishSuccess(ElevationLoaderRequest req, GeoPoint geoPointWithElevation) {
        try {
            req.onSuccess(geoPointWithElevation);
        } finally {
            inProcess.remove(req.getId());
        }
    }

    /**
     * Same order as finishSuccess: onError runs first, then the entry is removed, even if onError
     * throws.
     */
    private void finishError(ElevationLoaderRequest req) {
        try {
            req.onError();
        } finally {
            inProcess.remove(req.getId());
        }
    }

}
