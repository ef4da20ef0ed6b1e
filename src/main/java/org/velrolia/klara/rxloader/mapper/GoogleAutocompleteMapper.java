/*
 * Parses a Google Places autocomplete JSON body into PlaceTO entries for the GOOGLE origin. apply
 * first checks the status field, then walks the predictions, drops any prediction typed as a
 * route, and splits each prediction's terms into a display name and an area name. Matched
 * substrings are copied as offset and length pairs. The result list keeps the order of the
 * predictions.
 */
package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.PlaceTO;

public final class GoogleAutocompleteMapper implements Function<ResponseBody, List<PlaceTO>> {
    @Override
    public List<PlaceTO> apply(ResponseBody response) throws IOException {
        List<PlaceTO> found = new ArrayList<>();
        // The whole body is read into one string and parsed as a JSON object.
        JsonObject googleO = new JsonParser().parse(response.string()).getAsJsonObject();
        // "ZERO_RESULTS" gives an empty list; any other status than "OK" throws, with error_message (or the status) as the text.
        String status = googleO.get("status").getAsString();
        if ("ZERO_RESULTS".equals(status)) {
            return found;
        }
        if (!"OK".equals(status)) {
            JsonElement errorMessage = googleO.get("error_message");
            throw new RuntimeException("Google Maps autocomplete API returned error: " + (errorMessage != null && !errorMessage.isJsonNull() ? errorMessage.getAsString() : status));
        }
        JsonArray predictions = googleO.getAsJsonArray("predictions");
        boolean isRoute;
        // isRoute is reset for each prediction, and one "route" entry among its types is enough to
        // drop it.
        for (JsonElement pe : predictions) {
            isRoute = false;
            JsonObject po = pe.getAsJsonObject();
            JsonArray jt = po.getAsJsonArray("types");
            for (JsonElement jte : jt) {
                if (jte.getAsString().equals("route")) {
                    isRoute = true;
                    break;
                }
            }
            if (isRoute) {
                // routes are skipped
                continue;
            }
            PlaceTO place = new PlaceTO();
            place.origin = PlaceTO.PlaceOrigin.GOOGLE;
            place.xid = po.getAsJsonPrimitive("place_id").getAsString();
            JsonArray terms = po.getAsJsonArray("terms");
            // The first term always starts the name; with a single term areaName stays unset.
            String placeName = terms.get(0).getAsJsonObject().get("value").getAsString();
            if (terms.size() > 1) {
                // the last term (and the one before it when there are more than three) forms the area, the rest extends the name
                String area = terms.get(terms.size() - 1).getAsJsonObject().get("value").getAsString();
                // Trace with terms [A, B, C, D]: area starts as D, i=1 gives name "A, B", and i=2
                // is the second to last term, so area becomes "C, D". With [A, B, C] the name is
                // "A, B" and the area is "C". With [A, B] the loop does not run, giving name "A"
                // and area "B".
                for (int i = 1; i < terms.size() - 1; i++) {
                    if (terms.size() > 3 && i == terms.size() - 2) {
                        area = terms.get(i).getAsJsonObject().get("value").getAsString() + ", " + area;
                        continue;
                    }
                    placeName += ", " + terms.get(i).getAsJsonObject().get("value").getAsString();
                }
                place.areaName = area;
            }
            place.name = placeName;
            JsonArray substrings = po.getAsJsonArray("matched_substrings");
            List<PlaceTO.SubstringTO> matchedSubstrings = new ArrayList<>();
            // Each offset and length pair is copied in response order.
            for (JsonElement m : substrings) {
                JsonObject ms = m.getAsJsonObject();
                int offset = ms.getAsJsonPrimitive("offset").getAsInt();
                int length = ms.getAsJsonPrimitive("length").getAsInt();
                matchedSubstrings.add(new PlaceTO.SubstringTO(offset, length));
            }
            place.matchedSubstrings = matchedSubstrings;
            found.add(place);
        }
        return found;
    }
}
