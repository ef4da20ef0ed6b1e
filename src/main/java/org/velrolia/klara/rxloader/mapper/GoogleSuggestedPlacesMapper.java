package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.PlaceTO;

/**
 * Maps Google Places autocomplete predictions to PlaceTO and drops route predictions.
 */
public class GoogleSuggestedPlacesMapper implements Function<ResponseBody, List<PlaceTO>> {
    @Override
    public List<PlaceTO> apply(ResponseBody responseBody) throws Exception {
        List<PlaceTO> result = new ArrayList<>();
        String responseJsonString = responseBody.string();
        JsonParser parser = new JsonParser();
        JsonObject geocodeJsonObject = parser.parse(responseJsonString).getAsJsonObject();
        String status = geocodeJsonObject.get("status").getAsString();
        // Any status other than "OK" throws, so no predictions never gives an empty list.
        if (!("OK".equals(status))) {
            throw new RuntimeException("Google Maps autocomplete API returned error: " + geocodeJsonObject.get("error_message").getAsString());
        }
        JsonArray geocodeResults = geocodeJsonObject.getAsJsonArray("predictions");
        for (JsonElement locationElement: geocodeResults) {
            JsonObject locationObject = locationElement.getAsJsonObject();
            boolean skipResult = false;
            // Predictions typed "route" (streets) are skipped.
            for (JsonElement te: locationObject.getAsJsonArray("types")) {
                String t = te.getAsString();
                if (t.equals("route")) {
                    skipResult = true;
                    break;
                }
            }
            if (skipResult) {
                continue;
            }
            PlaceTO placeTO = new PlaceTO();
            placeTO.origin = PlaceTO.PlaceOrigin.GOOGLE;
            placeTO.xid = locationObject.getAsJsonPrimitive("place_id").getAsString();

            // The first term is the name and the last term is the area. Middle terms go into the
            // name, except that with more than three terms the second-to-last one is prefixed to
            // the area. [A,B,C] gives name "A, B", area "C". [A,B,C,D] gives name "A, B", area "C,
            // D". [A] gives name "A" and leaves areaName unset.
            JsonArray terms = locationObject.getAsJsonArray("terms");
            String name = terms.get(0).getAsJsonObject().get("value").getAsString();
            String area = null;
            if (terms.size() > 1) {
                area = terms.get(terms.size()-1).getAsJsonObject().get("value").getAsString();
                for (int i = 1; i < terms.size()-1; i++) {
                    // with more than three terms the second-to-last one goes to the area
                    if (terms.size() > 3 && i == terms.size()-2) {
                        area = terms.get(i).getAsJsonObject().get("value").getAsString() + ", " + area;
                    } else {
                        name += ", " + terms.get(i).getAsJsonObject().get("value").getAsString();
                    }
                }
                placeTO.areaName = area;
            }
            placeTO.name = name;
            JsonArray matched = locationObject.getAsJsonArray("matched_substrings");
            List<PlaceTO.SubstringTO> substrings = new ArrayList<>();
            // Offsets and lengths are copied as given; they refer to the prediction text, not to
            // the composed name.
            for (JsonElement e: matched) {
                JsonObject mo = e.getAsJsonObject();
                PlaceTO.SubstringTO s = new PlaceTO.SubstringTO(mo.getAsJsonPrimitive("offset").getAsInt(), mo.getAsJsonPrimitive("length").getAsInt());
                substrings.add(s);
            }
            placeTO.matchedSubstrings = substrings;
            result.add(placeTO);
        }
        return result;
    }
}
