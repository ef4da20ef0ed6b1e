/*
 * Turns a Google reverse-geocoding JSON body into a PlaceTO using only the first entry of
 * "results". A single pass over its address components keeps the first locality as the city, the
 * first country as country and country code, and the first administrative_area_level_* as the
 * area. The name is the city, else the area, else a piece of the formatted address. When none of
 * these gives a name it throws, which ReverseGeoLoader treats as a provider failure.
 */
package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

public class GoogleNearestPlaceMapper implements Function<ResponseBody, PlaceTO> {
    /**
     * The format has two fixed decimals and no forced integer digit: 48.137 gives "48.14" and 0.5
     * gives ".50".
     */
    DecimalFormat llFormat;

    {
        this.llFormat = new DecimalFormat("#.00");
    }

    private GeoPoint geoPoint;

    public GoogleNearestPlaceMapper(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    private String formatLL(double ll) {
        return llFormat.format(ll);
    }

    @Override
    public PlaceTO apply(ResponseBody responseBody) throws Exception {
        final JsonParser parser = new JsonParser();
        // string() reads the whole body, and the body can be consumed only once.
        final JsonObject responseJson = parser.parse(responseBody.string()).getAsJsonObject();
        JsonArray results = responseJson.get("results")
                .getAsJsonArray();
        String placeId = null;
        String country = null;
        String countryCode = null;
        String address = null;
        String city = null;
        String area = null;
        // With no results every field stays null, so the name lookup below ends in the exception.
        if (results.size() > 0) {
            JsonObject result0 = results.get(0).getAsJsonObject();
            placeId = result0.get("place_id").getAsString();
            address = result0.get("formatted_address").getAsString();
            JsonArray addressComponents = result0.get("address_components").getAsJsonArray();

            for (JsonElement ae: addressComponents) {
                JsonObject a = ae.getAsJsonObject();
                JsonArray addressTypes = a.get("types").getAsJsonArray();
                // A component can carry several types, such as ["locality", "political"]. The null
                // checks make the first match for each slot win.
                for (JsonElement te: addressTypes) {
                    String type = te.getAsString();
                    if (type.equals("locality")) {
                        if (city == null) {
                            city = a.get("long_name").getAsString();
                        }
                    } else if (type.equals("country")) {
                        if (country == null) {
                            country = a.get("long_name").getAsString();
                            countryCode = a.get("short_name").getAsString();
                        }
                    } else if (type.startsWith("administrative_area_level_")) {
                        if (area == null) {
                            area = a.get("long_name").getAsString();
                        }
                    }
                }
            }
        }

        final PlaceTO place = new PlaceTO();
        place.xid = placeId;
        place.location = geoPoint;
        place.country = country;
        place.countryCode = countryCode;
        // The area becomes the areaName only when a city names the place. When the area is used as
        // the name, areaName stays unset.
        if (city != null) {
            place.name = city;
            place.areaName = area;
        } else if (area != null) {
            place.name = area;
        }
        if (place.name == null || place.name.isEmpty()) {
            place.name = trimFormatedAddress(address);
        }
        if (place.name == null || place.name.isEmpty()) {
            throw new RuntimeException("no name got from google reverse geo");
        }
        return place;
    }

    /**
     * Takes the second-to-last comma-separated chunk. "Street 1, 80331 Munich, Germany" gives
     * "80331 Munich", "Germany" alone gives "Germany", and null or empty input gives null.
     */
    private String trimFormatedAddress(String address) {
        if (address != null && !address.isEmpty()) {
            String[] addressChunks = address.split(",");
            if (addressChunks.length < 2) {
                return addressChunks[0].trim();
            }
            return addressChunks[addressChunks.length-2].trim();
        }
        return null;
    }
}
