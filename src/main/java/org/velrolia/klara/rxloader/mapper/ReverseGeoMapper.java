/*
 * Turns a reverse geocoding response body into one named PlaceTO. The mode chooses the parser. The
 * Nominatim branch builds its place and returns directly. The Google branch only collects fields
 * from the first result, and shared code after the switch builds the place from them, falling back
 * to the formatted address for the name. Both paths throw when no name can be found. The location
 * field is never read from the response, so the caller sets it before apply.
 */
package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.GeoPoint;
import org.velrolia.klara.common.PlaceTO;

/**
 * Maps a reverse geocoding response to a place: mode 0 parses a Google response, any other mode a Nominatim one.
 */
public final class ReverseGeoMapper implements Function<ResponseBody, PlaceTO> {
    /**
     * Selects the parser: 0 means Google, any other value means Nominatim.
     */
    public final int mode;

    public ReverseGeoMapper(int mode) {
        this.mode = mode;
    }

    /**
     * Copied by reference into the returned place, so the caller must assign it before apply.
     */
    public GeoPoint location;

    @Override
    public PlaceTO apply(ResponseBody response) throws IOException {
        String placeId = null;
        String streetAddress = null;
        String city = null;
        String area = null;
        String countryName = null;
        String countryCode = null;
        // Although default is written first, case 0 still matches mode 0. The default block
        // returns or throws itself, so only the Google case reaches the code after the switch.
        switch (this.mode) {
            default: {
                JsonObject osmo = new JsonParser().parse(response.string()).getAsJsonObject();
                JsonObject addr = osmo.getAsJsonObject("address");
                PlaceTO nominatimPlace = new PlaceTO();
                String suburb;
                JsonElement placeIdElement = osmo.get("place_id");
                JsonElement countryCodeElement = addr.get("country_code");
                JsonElement countryElement = addr.get("country");
                JsonElement cityElement = addr.get("city");
                JsonElement townElement = addr.get("town");
                JsonElement suburbElement = addr.get("suburb");
                JsonElement villageElement = addr.get("village");
                if (placeIdElement != null) {
                    nominatimPlace.xid = placeIdElement.getAsString();
                }
                nominatimPlace.location = location;
                if (countryElement != null) {
                    nominatimPlace.country = countryElement.getAsString();
                }
                if (countryCodeElement != null) {
                    nominatimPlace.countryCode = countryCodeElement.getAsString();
                }
                // The area takes the first present value among city, town and village, in that
                // order.
                if (cityElement != null) {
                    area = cityElement.getAsString();
                } else {
                    area = null;
                }
                if (area == null && townElement != null) {
                    area = townElement.getAsString();
                }
                if (area == null && villageElement != null) {
                    area = villageElement.getAsString();
                }
                // A suburb is appended only when an area exists and differs ignoring case. For
                // example, "Berlin" with suburb "Mitte" becomes "Berlin, Mitte", while suburb
                // "berlin" leaves "Berlin" unchanged.
                if (suburbElement != null && area != null) {
                    suburb = suburbElement.getAsString();
                    if (!suburb.equalsIgnoreCase(area)) {
                        area = area + ", " + suburb;
                    }
                }
                nominatimPlace.name = area;
                if (area == null || area.isEmpty()) {
                    throw new RuntimeException("no name got from nominatim reverse geo");
                }
                return nominatimPlace;
            }
            case 0:
                // Only the first result is used. An empty results array leaves every field null,
                // so the name check below throws.
                JsonArray resultsa = new JsonParser().parse(response.string()).getAsJsonObject().get("results").getAsJsonArray();
                if (resultsa.size() > 0) {
                    JsonObject firstResult = resultsa.get(0).getAsJsonObject();
                    placeId = firstResult.get("place_id").getAsString();
                    streetAddress = firstResult.get("formatted_address").getAsString();

                    for (JsonElement comp : firstResult.get("address_components").getAsJsonArray()) {
                        JsonObject compObj = comp.getAsJsonObject();
                        JsonArray jsonTypeList = compObj.get("types").getAsJsonArray();
                        for (JsonElement jsonType : jsonTypeList) {
                            String type = jsonType.getAsString();

                            // For each kind of component the first match wins. Locality fills
                            // area, country fills both the name and the code, and any
                            // administrative_area_level_ type fills city. A component whose types
                            // list several of these can fill more than one field.
                            if (type.equals("locality")) {
                                if (area == null) {
                                    area = compObj.get("long_name").getAsString();
                                }
                                continue;
                            }

                            if (type.equals("country")) {
                                if (countryName == null) {
                                    countryName = compObj.get("long_name").getAsString();
                                    countryCode = compObj.get("short_name").getAsString();
                                }
                                continue;
                            }

                            if (type.startsWith("administrative_area_level_")) {
                                if (city == null) {
                                    city = compObj.get("long_name").getAsString();
                                }
                                continue;
                            }
                        }
                    }
                }
                break;
        }

        final PlaceTO place = new PlaceTO();
        place.xid = placeId;
        place.location = location;

        place.country = countryName;
        place.countryCode = countryCode;
        // A locality becomes the name with the administrative area as areaName. Without a
        // locality, the administrative area becomes the name and areaName stays unset.
        if (area != null) {
            place.name = area;
            place.areaName = city;
        } else if (city != null) {
            place.name = city;
        }

        final String name = place.name;
        if (name == null || name.isEmpty()) {
            // fall back to the second to last part of the formatted address
            String finalSuffix = streetAddress;
            if (finalSuffix != null && !finalSuffix.isEmpty()) {
                // Example: "Main St 1, 12345 Town, Country" splits into three chunks, and the
                // second to last gives "12345 Town". An address without commas yields its single
                // trimmed chunk.
                String[] streetChunks = streetAddress.split(",");
                finalSuffix = streetChunks.length < 2 ? streetChunks[0].trim() : streetChunks[streetChunks.length - 2].trim();
            }
            place.name = finalSuffix;
        }

        final String nameSecondCheck = place.name;
        // This is reached when neither the components nor the formatted address gave a non-empty
        // name.
        if (nameSecondCheck == null || nameSecondCheck.isEmpty()) {
            throw new RuntimeException("no name got from " + ((mode == 0) ? "google" : "nominatim") + " reverse geo");
        }
        return place;
    }
}
