/*
 * Looks up a place by its place id and turns the details response into a PlaceTO holding that id
 * and the result's coordinates, through the parameter, URL and parsing hooks that LoaderBase
 * calls. initialize must run once before getInstance returns the shared instance.
 */
package org.velrolia.klara.loader;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

public class NewPlaceDetailLoader extends LoaderBase<PlaceTO, NewPlaceDetailLoader.PlaceDetailLoaderRequest> {

    public static final String URL_DETAIL = "https://maps.googleapis.com/maps/api/place/details/json";

    private static NewPlaceDetailLoader INSTANCE;

    public static abstract class PlaceDetailLoaderRequest extends LoaderRequest<PlaceTO> {
        private String placeId;

        public PlaceDetailLoaderRequest(String id, String placeId) {
            super(id);
            this.placeId = placeId;
        }

        public String getPlaceId() {
            return placeId;
        }
    }

    public NewPlaceDetailLoader(Context ctx) {
        super(ctx);
    }

    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NewPlaceDetailLoader(context);
        }
    }

    public static NewPlaceDetailLoader getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("PlaceDetailLoader not initialized! Call initialize() before using it!");
        }
        return INSTANCE;
    }

    @Override
    public void getRequestParams(Map<String, String> params, PlaceDetailLoaderRequest request) {
        params.put("key", "YOUR_GOOGLE_PLACES_API_KEY");
        // The place id is passed through unchanged from the request, together with the device
        // language code.
        params.put("placeid", request.getPlaceId());
        params.put("language", Locale.getDefault().getLanguage());
    }

    @Override
    public String[] getRequestURLs() {
        return new String[] {URL_DETAIL};
    }

    @Override
    public PlaceTO parseBody(String s, PlaceDetailLoaderRequest request) {
        // Only xid and location are filled; name, country and the other fields keep their
        // defaults.
        PlaceTO place = new PlaceTO();
        place.xid = request.getPlaceId();

        JsonParser parser = new JsonParser();
        // Walks result.geometry.location; if any level is absent the chain ends in an exception
        // instead of a place without coordinates. The response's "lng" becomes the GeoPoint's
        // longitude.
        JsonObject geometry = parser.parse(s).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("geometry").getAsJsonObject("location");
        place.location = new GeoPoint(geometry.getAsJsonPrimitive("lat").getAsDouble(), geometry.getAsJsonPrimitive("lng").getAsDouble());
        return place;
    }

}
