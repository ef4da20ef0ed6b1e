/*
 * A single process-wide instance, created by initialize and fetched by getInstance, asks the
 * Google Places details endpoint about one place id and hands the caller a PlaceTO that holds the
 * place's coordinates. Each call is tracked in inProcess under the caller's request id. A new call
 * with an id that is already pending cancels the older one first. The asynchronous callbacks
 * report through the request's onSuccess or onError and then drop the tracking entry.
 */
package org.velrolia.klara.loader;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.velrolia.UDPLogger;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.HTTPClient;
import org.velrolia.klara.common.MLog;
import org.velrolia.klara.common.MyOkHttpClient;
import org.velrolia.klara.common.PlaceTO;

/**
 * An HTTP loader for Google Places place details. Implemented as a Singleton.
 */
public class PlaceDetailLoader {

    public static final String URL_DETAIL = "https://maps.googleapis.com/maps/api/place/details/json";
    private final static MLog logger = MLog.getInstance(PlaceDetailLoader.class);
    private static PlaceDetailLoader INSTANCE;
    private final MyOkHttpClient client = HTTPClient.getHTTPClient();
    private final Context context;
    /**
     * Maps each request id to its pending request object. The same object is set as the OkHttp
     * tag, so callbacks and cancel can find the call through it.
     */
    private final Map<String, PlaceDetailLoaderRequest> inProcess = Collections.synchronizedMap(new HashMap<String, PlaceDetailLoaderRequest>());

    private PlaceDetailLoader(Context c) {
        this.context = c;
    }

    /**
     * Only the first call creates the instance. Later calls, even with another Context, leave it
     * unchanged.
     */
    public static void initialize(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new PlaceDetailLoader(c);
        }
    }

    /**
     * Throws a RuntimeException if initialize has not run yet.
     */
    public static PlaceDetailLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    /**
     * Synchronized so that the cancel-then-put below for one id cannot interleave with cancel or
     * isLoading on this instance.
     */
    public synchronized void getPlaceDetail(final PlaceDetailLoaderRequest fcReq) {
        logger.debug("Executing loader");
        GATracker.getInstance().logNetworking("Google Places API / place detail", fcReq.getPlaceId());
        // The language parameter is the bare language code of the device locale, for example "de"
        // for a German locale.
        HttpUrl url = HttpUrl.parse(URL_DETAIL).newBuilder()
                .addQueryParameter("key", "YOUR_PLACES_API_KEY")
                .addQueryParameter("placeid", fcReq.getPlaceId())
                .addQueryParameter("language", Locale.getDefault().getLanguage())
                .build();

        // Tagging the call with the request lets both callbacks recover it from the Request or
        // Response object.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(fcReq)
                .build();

        // Cancelling any pending call with the same id before registering this one keeps at most
        // one tracked request per id.
        cancel(fcReq.getId());
        inProcess.put(fcReq.getId(), fcReq);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                GATracker.getInstance().logError(PlaceDetailLoader.class.getSimpleName(), e.getMessage());
                UDPLogger.log("LDRERR:PLACE", e);
                logger.error("Failed to complete request", e);
                // The tag is the same object as fcReq, because it was set when the request was
                // built.
                PlaceDetailLoaderRequest req = (PlaceDetailLoaderRequest) request.tag();
                finishError(req);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                PlaceDetailLoaderRequest req = (PlaceDetailLoaderRequest) response.request().tag();
                try {
                    if (response.isSuccessful()) {
                        PlaceTO place = new PlaceTO();
                        place.xid = req.getPlaceId();
                        String responseBody = response.body().string();
                        JsonParser parser = new JsonParser();
                        // Follows the path result.geometry.location. If any member is absent, an
                        // exception is thrown and the catch below reports an error instead.
                        JsonObject loc = parser.parse(responseBody).getAsJsonObject()
                                .getAsJsonObject("result").getAsJsonObject("geometry")
                                .getAsJsonObject("location");
                        place.location = new GeoPoint(loc.getAsJsonPrimitive("lat").getAsDouble(), loc.getAsJsonPrimitive("lng").getAsDouble());
                        finishSuccess(req, place);
                    } else {
                        // Closes the unread body before turning a non-2xx status into an
                        // exception, which the catch below routes to finishError.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }
                } catch (Exception ex) {
                    GATracker.getInstance().logError(PlaceDetailLoader.class.getSimpleName(), ex.getMessage());
                    finishError(req);
                }
            }
        });
    }

    /**
     * Removes the entry in finally, so the id is cleared even if onSuccess throws. Removal is by
     * id alone.
     */
    private void finishSuccess(PlaceDetailLoaderRequest req, PlaceTO to) {
        try {
            req.onSuccess(to);
        } finally {
            inProcess.remove(req.getId());
        }
    }

    /**
     * Calls onError first, then removes the entry only if the map still holds this exact object. A
     * newer request registered under the same id therefore stays tracked.
     */
    private void finishError(PlaceDetailLoaderRequest req) {
        try {
            req.onError();
        } finally {
            synchronized (this) {
                if (inProcess.get(req.getId()) == req) {
                    inProcess.remove(req.getId());
                }
            }
        }
    }


    /**
     * True from the moment a request is registered until its callback or cancel removes it.
     */
    public synchronized boolean isLoading(String actId) {
        return inProcess.keySet().contains(actId);
    }

    /**
     * Passes the stored request, which is also the call's tag, to the client's saveCancel and
     * forgets it. An id that is not pending does nothing.
     */
    public synchronized void cancel(String reqId) {
        Object tag = inProcess.get(reqId);
        if ((tag != null)) {
            client.saveCancel(tag);
            inProcess.remove(reqId);
        }
    }

    /**
     * Callers subclass this per lookup. The id groups requests for replacement and cancellation,
     * and placeId is the place that is looked up.
     */
    public static abstract class PlaceDetailLoaderRequest {

        private String id;
        private String placeId;

        public PlaceDetailLoaderRequest(String id, String placeId) {
            this.id = id;
            this.placeId = placeId;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getId() { return id; }

        protected abstract void onError();
        protected abstract void onSuccess(PlaceTO place);
    }

}
