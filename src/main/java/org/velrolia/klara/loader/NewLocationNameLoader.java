/*
 * Reverse-geocodes a GeoPoint into a PlaceTO by supplying the parameters, endpoint and body parser
 * that LoaderBase calls for each LocationNameLoaderRequest. getRequestParams sends the coordinates
 * as "lat,lon" plus the device language. parseBody reads only the first result and picks its
 * locality, country and an administrative area. It derives the display name from those fields, or
 * else from the formatted address. A single shared instance is created by initialize and must
 * exist before getInstance is called.
 */
package org.velrolia.klara.loader;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

public class NewLocationNameLoader extends LoaderBase<PlaceTO, NewLocationNameLoader.LocationNameLoaderRequest> {

    public static final String URL_REVERSE_GEO = "https://maps.googleapis.com/maps/api/geocode/json";

    /**
     * Process-wide instance, set by the first initialize call; later calls with another Context
     * keep the first one.
     */
    private static NewLocationNameLoader INSTANCE;

    public static abstract class LocationNameLoaderRequest extends LoaderRequest<PlaceTO> {
        private GeoPoint location;

        public LocationNameLoaderRequest(String id, GeoPoint location) {
            super(id);
            this.location = location;
        }

        public GeoPoint getLocation() {
            return location;
        }
    }

    public NewLocationNameLoader(Context ctx) {
        super(ctx);
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NewLocationNameLoader(context);
        }
    }

    public static NewLocationNameLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    @Override
    public void getRequestParams(Map<String, String> params, LocationNameLoaderRequest fcReq) {
        // Coordinates are joined with a comma, e.g. lat 48.2 and lon 16.37 give "48.2,16.37"; the
        // language code, such as "de", selects the language of the returned names.
        params.put("latlng", fcReq.location.getLat()+","+fcReq.location.getLon());
        params.put("language", Locale.getDefault().getLanguage());
    }

    @Override
    public String[] getRequestURLs() {
        return new String[] {URL_REVERSE_GEO};
    }

    @Override
    public PlaceTO parseBody(String s, LocationNameLoaderRequest request) {
        String location = null;
        String area = null;
        String country = null;
        String countryCode = null;

        // The returned place keeps the queried coordinates, not a position taken from the
        // response.
        final double lat = request.location.getLat();
        final double lon = request.location.getLon();

        String placeXid = null;
        String formatedAddress = null;

        JsonParser parser = new JsonParser();
        JsonObject res = parser.parse(s).getAsJsonObject();
        JsonArray results = res.get("results").getAsJsonArray();
        // With no results every field stays null, the formatted-address fallback returns null, and
        // the method throws below.
        if(results.size() > 0) {
            JsonObject result0 = results.get(0).getAsJsonObject();
            placeXid = result0.get("place_id").getAsString();
            formatedAddress = result0.get("formatted_address").getAsString();

            JsonArray addressComponents = result0.get("address_components").getAsJsonArray();
            // Within the first result the first component of each kind wins: the null checks keep
            // earlier matches, so a later locality or country is ignored.
            for (JsonElement ac : addressComponents) {
                JsonObject addressComponent = ac.getAsJsonObject();

                JsonArray types = addressComponent.get("types").getAsJsonArray();

                for (JsonElement t : types) {
                    if(t.getAsString().equals("locality")) {
                        if(location == null)
                            location = addressComponent.get("long_name").getAsString();
                        // continue only moves on to the component's next type string, so a
                        // component typed both locality and administrative_area_level_3 fills both
                        // location and area.
                        continue;
                    }
                    if(t.getAsString().equals("country")) {
                        if(country == null) {
                            country = addressComponent.get("long_name").getAsString();
                            countryCode = addressComponent.get("short_name").getAsString();
                        }
                        continue;
                    }
                    // Any administrative level matches, so area is whichever administrative
                    // component comes first in the response, not a particular level.
                    if(t.getAsString().startsWith("administrative_area_level_")) {
                        if(area == null)
                            area = addressComponent.get("long_name").getAsString();
                    }

                }
            }
        }

        PlaceTO place = new PlaceTO();
        place.xid = placeXid;
        place.location = new GeoPoint(lat, lon);
        place.country = country;
        place.countryCode = countryCode;

        // A locality becomes the name with the area as secondary name; without one the area itself
        // becomes the name and areaName stays unset.
        if(location != null) {
            place.name = location;
            place.areaName = area;
        } else if(area != null) {
            place.name = area;
        }

        // fall back to a part of the formatted address
        if(place.name == null || place.name.isEmpty())
            place.name = trimFormatedAddress(formatedAddress);

        if(place.name == null || place.name.isEmpty()) {
            throw new RuntimeException("Error parsing location name from geocoding result!");
        }

        return place;
    }

    /**
     * Picks the second-to-last comma-separated part, e.g. "Main St 1, 1010 Town, Country" gives
     * "1010 Town". Text without a comma is returned whole after trimming, and null or empty input
     * gives null.
     */
    private String trimFormatedAddress(String orig) {
        if (orig == null || orig.isEmpty())
            return null;

        String[] parts = orig.split(",");
        if(parts.length < 2)
            return parts[0].trim();
        else
            return parts[parts.length-2].trim();
    }
}
