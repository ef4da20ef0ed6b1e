/*
 * Builds a PlaceTO from a Nominatim reverse JSON body. The place id, country and country code are
 * copied when present. The name comes from city, else town, else village, with the suburb appended
 * when it differs. The "address" object must be present, and a missing name throws so that
 * ReverseGeoLoader falls back to its next provider.
 */
package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

public class NominatimPlaceMapper implements Function<ResponseBody, PlaceTO> {
    private GeoPoint geoPoint;

    public NominatimPlaceMapper(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    @Override
    public PlaceTO apply(ResponseBody responseBody) throws Exception {
        final JsonParser parser = new JsonParser();
        final JsonObject responseJson = parser.parse(responseBody.string()).getAsJsonObject();
        // Without an "address" member this is null, and the first get below fails with an
        // exception.
        final JsonObject address = responseJson.getAsJsonObject("address");

        PlaceTO place = new PlaceTO();
        final JsonElement placeId = responseJson.get("place_id");
        final JsonElement countryCode = address.get("country_code");
        final JsonElement country = address.get("country");
        final JsonElement city = address.get("city");
        final JsonElement town = address.get("town");
        final JsonElement suburb = address.get("suburb");
        final JsonElement village = address.get("village");

        if (placeId != null) {
            place.xid = placeId.getAsString();
        }
        place.location = geoPoint;
        if (country != null) {
            place.country = country.getAsString();
        }
        if (countryCode != null) {
            place.countryCode = countryCode.getAsString();
        }
        String name = null;
        if (city != null) {
            name = city.getAsString();
        }
        if (name == null && town != null) {
            name = town.getAsString();
        }
        if (name == null && village != null) {
            name = village.getAsString();
        }
        // The suburb is added only to an existing name, and a case-insensitive match prevents
        // duplication: city "Berlin" with suburb "Mitte" gives "Berlin, Mitte", while suburb
        // "berlin" leaves "Berlin".
        if (suburb != null && name != null) {
            String suburbString = suburb.getAsString();
            if (!suburbString.equalsIgnoreCase(name)) {
                name += ", " + suburbString;
            }
        }
        place.name = name;
        if (place.name == null || place.name.isEmpty()) {
            throw new RuntimeException("no name got from nominatim reverse geo");
        }
        return place;
    }
}
