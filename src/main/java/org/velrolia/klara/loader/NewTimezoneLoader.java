/*
 * Resolves a timezone identifier for a latitude/longitude pair. It gives LoaderBase the endpoint,
 * the coordinates plus the current time as parameters, and a parser that keeps only the timeZoneId
 * string. initialize must run before getInstance.
 */
package org.velrolia.klara.loader;

import android.content.Context;

import com.google.gson.JsonParser;

import java.util.Map;

public class NewTimezoneLoader extends LoaderBase<String, NewTimezoneLoader.TimezoneLoaderRequest> {

    public static final String URL_TIMEZONE = "https://maps.googleapis.com/maps/api/timezone/json";

    private static NewTimezoneLoader INSTANCE;

    public NewTimezoneLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public void getRequestParams(Map<String, String> params, TimezoneLoaderRequest fcReq) {
        params.put("location", fcReq.getLat()+","+fcReq.getLon());
        // The timestamp is whole seconds since the epoch: the millisecond clock divided by 1000
        // with the remainder dropped, e.g. 12345678 ms becomes 12345.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    @Override
    public String[] getRequestURLs() {
        return new String[] {URL_TIMEZONE};
    }

    @Override
    public String parseBody(String s, TimezoneLoaderRequest request) {
        JsonParser parser = new JsonParser();
        String tz = parser.parse(s).getAsJsonObject().getAsJsonPrimitive("timeZoneId").getAsString();
        // An empty id counts as a failed lookup and is reported by throwing, so callers never
        // receive an empty string.
        if(tz == null || tz.isEmpty()) {
            throw new RuntimeException("Timezone not found!");
        }

        return tz;
    }

    /**
     * Abstract, so each use supplies a subclass; the coordinates are fixed at construction and
     * read by getRequestParams.
     */
    public static abstract class TimezoneLoaderRequest extends LoaderRequest<String> {
        private double lat;
        private double lon;
        public TimezoneLoaderRequest(String id, double lat, double lon) {
            super(id);
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NewTimezoneLoader(context);
        }
    }

    public static NewTimezoneLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }
}
