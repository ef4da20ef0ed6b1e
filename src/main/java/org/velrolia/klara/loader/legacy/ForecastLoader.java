/*
 * Loads forecast data for a coordinate and elevation from one of several configured server
 * endpoints. It spreads load by picking a random endpoint first and retrying once on the next one.
 * loadForecast builds the request, tracks it in inProcess by id and enqueues it on OkHttp. The
 * callbacks parse the body into ForecastData and call forecastLoaded, or pass failures to
 * handleRequestError, which either calls loadForecast again or reports loadingError. Retry state
 * lives on the request object itself, and initialize must run once before getInstance.
 */
package org.velrolia.klara.loader.legacy;

import android.content.Context;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.UDPLogger;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.GATracker;
import org.velrolia.klara.common.HTTPClient;
import org.velrolia.klara.common.URLConfiguration;

public class ForecastLoader {

    public static abstract class ForecastLoaderRequest {
        private String id;
        private double lat;
        private double lon;
        private double elv;

        /**
         * Retry state written by loadForecast: the index into SERVER_ENDPOINT_URLS last used and
         * how many attempts have started; a new request starts both at 0.
         */
        int loadBalanceUrlIdx;
        int loadBalanceAttemptCount;

        public ForecastLoaderRequest(String id, double lat, double lon, double elv) {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
            this.elv = elv;
        }

        public abstract void forecastLoaded(ForecastData data, Context context);
        public abstract void loadingError(Context context);

        public String getId() {
            return id;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getElv() {
            return elv;
        }
    }

    /**
     * Total attempts, counting the first: with 2, a failure after the first try retries once and a
     * failure after the second reports loadingError.
     */
    private static final int MAX_ATTEMPTS = 2;

    private static final MLogger logger = MLog.getInstance(ForecastLoader.class);
    private final OkHttpClient client = HTTPClient.getHTTPClient();
    private static ForecastLoader INSTANCE;

    private final Context context;

    /**
     * Synchronized because callbacks remove entries from OkHttp threads outside the loader's lock.
     */
    private final Map<String, ForecastLoaderRequest> inProcess =
            Collections.synchronizedMap(new HashMap<String, ForecastLoaderRequest>());

    private ForecastLoader(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ForecastLoader(context);
        }
    }

    public static ForecastLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("ForecastLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    public synchronized void loadForecast(final ForecastLoaderRequest fcReq) {
        logger.debug("Executing loader");

        GATracker.getInstance().logNetworking("forecast", fcReq.getLat()+";"+fcReq.getLon());

        // A count of 0 marks a fresh request: it picks a random endpoint and clears any tracked
        // entry with the same id. Later attempts rotate, e.g. with 3 endpoints a first pick of 2
        // retries on (2+1)%3 = 0. A request object reused after it finished keeps its nonzero
        // count, so it takes the rotate branch.
        if(fcReq.loadBalanceAttemptCount == 0) {
            fcReq.loadBalanceUrlIdx = new Random().nextInt(URLConfiguration.SERVER_ENDPOINT_URLS.length);
            cancel(fcReq.getId());  // first attempt: drop any earlier request with the same id
        } else {
            fcReq.loadBalanceUrlIdx = (fcReq.loadBalanceUrlIdx + 1 ) % URLConfiguration.SERVER_ENDPOINT_URLS.length;
        }
        // Incremented before sending, so handleRequestError compares the number of attempts
        // already made.
        fcReq.loadBalanceAttemptCount++;

        // Endpoint base plus a fixed path; the elevation is sent as msl, and the coordinates are
        // turned into strings by concatenation.
        HttpUrl url = HttpUrl.parse(URLConfiguration.SERVER_ENDPOINT_URLS[fcReq.loadBalanceUrlIdx] + "/endpoint-v2/getWeatherInfo").newBuilder()
                .addQueryParameter("lat", ""+fcReq.getLat())
                .addQueryParameter("lon", ""+fcReq.getLon())
                .addQueryParameter("msl", ""+fcReq.getElv())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .tag(fcReq)
                .build();

        // put replaces any entry with the same id, so on a retry the same request object is
        // tracked again.
        inProcess.put(fcReq.getId(), fcReq);
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // The request object comes back from the call's tag, which was set to fcReq when
                // the request was built.
                ForecastLoaderRequest freq = (ForecastLoaderRequest)call.request().tag();
                // Removed before retrying, so the retry's put re-adds it; between the two steps
                // isLoading reports false.
                inProcess.remove(freq.getId());
                try {
                    UDPLogger.log("LDRERR:FC", e);
                    logger.error("Failed to complete request: " + freq.getId(), e);
                    handleRequestError(freq, e);
                } catch (Exception ee) {
                    logger.error("Error delegating failed request: " + freq.getId(), ee);
                }
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                ForecastLoaderRequest freq = (ForecastLoaderRequest)response.request().tag();
                try {
                    if (!response.isSuccessful()) {
                        // Closing the unread body frees the connection before the error is raised
                        // and handled by the catch below.
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    ForecastData fc = ForecastData.loadFromTOJson(response.body().string());
                    // Removed before forecastLoaded, so isLoading is already false inside the
                    // callback. If forecastLoaded throws, the catch below treats it like a failed
                    // response, which can start a retry.
                    inProcess.remove(freq.getId());
                    freq.forecastLoaded(fc, context);
                } catch (Exception e) {
                    inProcess.remove(freq.getId());
                    // The nested try keeps an exception from a retry or from loadingError from
                    // escaping into OkHttp's callback thread.
                    try {
                        logger.error("Failed to process response: " + freq.getId(), e);
                        handleRequestError(freq, e);
                    } catch (Exception ee) {
                        logger.error("Error delegating failed request: " + freq.getId(), ee);
                    }
                }

            }
        });

    }

    /**
     * Runs on OkHttp's callback thread; a retry re-enters the synchronized loadForecast there and
     * enqueues a new call. Only the final failure is sent to GATracker and passed to loadingError.
     */
    private void handleRequestError(ForecastLoaderRequest freq, Exception e) {
        if(freq.loadBalanceAttemptCount < MAX_ATTEMPTS)
            loadForecast(freq);
        else {
            GATracker.getInstance().logError(ForecastLoader.class.getSimpleName(), e.getMessage());
            freq.loadingError(context);
        }
    }

    public synchronized boolean isLoading(String id) {
        return inProcess.keySet().contains(id);
    }

    /**
     * Drops only the tracking entry; a running call is not stopped, and its callbacks still
     * deliver a result or retry.
     */
    public synchronized void cancel(String id) {
        ForecastLoaderRequest tag = inProcess.get(id);
        if(tag != null) {
            inProcess.remove(id);
        }
    }
}
