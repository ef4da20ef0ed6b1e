package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-ins for the geo services, no part of the app: IP to location (ip-api.com), reverse geocoding (Nominatim,
 * the app's geo.example, Pelias, Google's geocoder), time zone and elevation of a point (geo.example), place search
 * by typed text (geo.example's autocomplete and place detail, Pelias, Google Places, api.mapy.cz's suggest), each
 * answering from the Gazetteer in the shape that the app's connectors and mappers read.
 */
final class GeoServers {
    private GeoServers() {
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse notFound(HttpUrl url) {
        return new MockResponse().setResponseCode(404).setBody("not found: " + url.encodedPath());
    }

    /** ip-api.com: GET /json, the client's position. */
    static MockResponse ipApi(HttpUrl url, RecordedRequest request) {
        if (!url.encodedPath().equals("/json")) {
            return notFound(url);
        }
        String ip = request.getHeader("X-Forwarded-For") != null ? request.getHeader("X-Forwarded-For") : "127.0.0.1";
        Gazetteer.Place place = Gazetteer.forIp(ip);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.addProperty("country", place.country());
        body.addProperty("countryCode", place.countryCode);
        body.addProperty("city", place.name);
        body.addProperty("lat", place.lat);
        body.addProperty("lon", place.lon);
        body.addProperty("timezone", place.timeZone);
        body.addProperty("query", ip);
        return json(body);
    }

    /** nominatim.openstreetmap.org: GET /reverse?format=json&lat=&lon=. */
    static MockResponse nominatim(HttpUrl url, RecordedRequest request) {
        if (!url.encodedPath().equals("/reverse")) {
            return notFound(url);
        }
        Gazetteer.Place place = Gazetteer.nearest(Double.parseDouble(url.queryParameter("lat")),
                Double.parseDouble(url.queryParameter("lon")));
        JsonObject address = new JsonObject();
        address.addProperty("city", place.name);
        address.addProperty("country", place.country());
        address.addProperty("country_code", place.countryCode.toLowerCase());
        JsonObject body = new JsonObject();
        body.addProperty("place_id", Long.parseLong(place.id()));
        body.addProperty("lat", Double.toString(place.lat));
        body.addProperty("lon", Double.toString(place.lon));
        body.addProperty("display_name", place.name + ", " + place.country());
        body.add("address", address);
        return json(body);
    }

    /** geo.example: GET /reverse, /timezone and /altitude, each with ll=lat,lon. */
    static MockResponse geo(HttpUrl url, RecordedRequest request) {
        if (url.encodedPath().equals("/autocomplete")) {
            return geoAutocomplete(url.queryParameter("country"), url.queryParameter("q"));
        }
        if (url.encodedPath().equals("/detail")) {
            return geoDetail(Gazetteer.byId(url.queryParameter("id")));
        }
        String ll = url.queryParameter("ll");
        if (ll == null) {
            return notFound(url);
        }
        String[] latLon = ll.split(",");
        double lat = Double.parseDouble(latLon[0]);
        double lon = Double.parseDouble(latLon[1]);
        Gazetteer.Place place = Gazetteer.nearest(lat, lon);
        JsonObject body = new JsonObject();
        switch (url.encodedPath()) {
            case "/reverse":
                JsonObject item = new JsonObject();
                item.addProperty("id", place.id());
                item.addProperty("title", place.name);
                item.addProperty("subtitle", place.country());
                item.addProperty("lat", place.lat);
                item.addProperty("lon", place.lon);
                item.addProperty("alt", place.elevation);
                body.addProperty("status", "OK");
                body.add("item", item);
                return json(body);
            case "/timezone":
                body.addProperty("timezone", place.timeZone);
                return json(body);
            case "/altitude":
                body.addProperty("altitude", place.elevation);
                return json(body);
            default:
                return notFound(url);
        }
    }

    /** 1.pelias.example: GET /v1/reverse?point.lat=&point.lon=&boundary.circle.radius= (km), GeoJSON. */
    static MockResponse pelias(HttpUrl url, RecordedRequest request) {
        if (url.encodedPath().equals("/v1/autocomplete")) {
            JsonArray features = new JsonArray();
            for (Gazetteer.Place place : Gazetteer.search(url.queryParameter("text"))) {
                features.add(peliasFeature(place));
            }
            return featureCollection(features);
        }
        if (!url.encodedPath().equals("/v1/reverse")) {
            return notFound(url);
        }
        double lat = Double.parseDouble(url.queryParameter("point.lat"));
        double lon = Double.parseDouble(url.queryParameter("point.lon"));
        String radius = url.queryParameter("boundary.circle.radius");
        Gazetteer.Place place = Gazetteer.nearest(lat, lon);
        JsonArray features = new JsonArray();
        if (radius == null || place.distanceKm(lat, lon) <= Double.parseDouble(radius)) {
            features.add(peliasFeature(place));
        }
        return featureCollection(features);
    }

    private static JsonObject peliasFeature(Gazetteer.Place place) {
        JsonArray coordinates = new JsonArray();
        coordinates.add(place.lon);
        coordinates.add(place.lat);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Point");
        geometry.add("coordinates", coordinates);
        JsonObject properties = new JsonObject();
        properties.addProperty("id", place.id());
        properties.addProperty("name", place.name);
        properties.addProperty("country", place.country());
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }

    private static MockResponse featureCollection(JsonArray features) {
        JsonObject body = new JsonObject();
        body.addProperty("type", "FeatureCollection");
        body.add("features", features);
        return json(body);
    }

    /** geo.example: GET /autocomplete?country=&q=, the matching places of the country (all with no country). */
    private static MockResponse geoAutocomplete(String country, String text) {
        JsonArray result = new JsonArray();
        for (Gazetteer.Place place : Gazetteer.search(text)) {
            if (country == null || country.isEmpty() || country.equalsIgnoreCase(place.countryCode)) {
                JsonObject matched = new JsonObject();
                matched.addProperty("offset", Gazetteer.matchOffset(place, text));
                matched.addProperty("length", text.trim().length());
                JsonArray matches = new JsonArray();
                matches.add(matched);
                JsonObject item = new JsonObject();
                item.addProperty("id", place.id());
                item.addProperty("title", place.name);
                item.addProperty("subtitle", place.country());
                item.addProperty("lat", place.lat);
                item.addProperty("lon", place.lon);
                item.addProperty("alt", place.elevation);
                item.add("matched", matches);
                result.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", result.size() > 0 ? "OK" : "NOT_FOUND");
        body.add("result", result);
        return json(body);
    }

    /** geo.example: GET /detail?id=, the time zone of a place that the autocomplete named. */
    private static MockResponse geoDetail(Gazetteer.Place place) {
        JsonObject body = new JsonObject();
        body.addProperty("status", place != null ? "OK" : "NOT_FOUND");
        if (place != null) {
            JsonObject item = new JsonObject();
            item.addProperty("timezone", place.timeZone);
            body.add("item", item);
        }
        return json(body);
    }

    /** api.mapy.cz: GET /suggest/?phrase=&count=, the matching places (highlight: first and last matched index). */
    static MockResponse mapy(HttpUrl url, RecordedRequest request) {
        String phrase = url.queryParameter("phrase");
        if (!url.encodedPath().equals("/suggest/") || phrase == null) {
            return notFound(url);
        }
        int count = url.queryParameter("count") != null ? Integer.parseInt(url.queryParameter("count")) : 10;
        JsonArray result = new JsonArray();
        for (Gazetteer.Place place : Gazetteer.search(phrase)) {
            if (result.size() < count) {
                JsonArray highlight = new JsonArray();
                highlight.add(Gazetteer.matchOffset(place, phrase));
                highlight.add(Gazetteer.matchOffset(place, phrase) + phrase.trim().length() - 1);
                JsonObject userData = new JsonObject();
                userData.addProperty("latitude", place.lat);
                userData.addProperty("longitude", place.lon);
                userData.addProperty("suggestFirstRow", place.name);
                userData.addProperty("suggestSecondRow", place.country());
                userData.add("highlight", highlight);
                JsonObject item = new JsonObject();
                item.addProperty("category", "municipality_" + place.countryCode.toLowerCase());
                item.add("userData", userData);
                result.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return json(body);
    }

    /** maps.googleapis.com: GET /maps/api/geocode/json?latlng=lat,lon. */
    static MockResponse google(HttpUrl url, RecordedRequest request) {
        if (url.encodedPath().equals("/maps/api/place/autocomplete/json")) {
            return googleAutocomplete(url.queryParameter("input"));
        }
        if (url.encodedPath().equals("/maps/api/place/details/json")) {
            return googleDetails(url.queryParameter("placeid"));
        }
        if (!url.encodedPath().equals("/maps/api/geocode/json") || url.queryParameter("latlng") == null) {
            return notFound(url);
        }
        String[] latLon = url.queryParameter("latlng").split(",");
        Gazetteer.Place place = Gazetteer.nearest(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        JsonArray components = new JsonArray();
        components.add(component(place.name, place.name, "locality"));
        components.add(component(place.country(), place.countryCode, "country"));
        JsonObject result = new JsonObject();
        result.addProperty("place_id", "gz-" + place.id());
        result.addProperty("formatted_address", place.name + ", " + place.country());
        result.add("address_components", components);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject body = new JsonObject();
        body.addProperty("status", "OK");
        body.add("results", results);
        return json(body);
    }

    /** maps.googleapis.com: GET /maps/api/place/autocomplete/json?input=, predictions with no position. */
    private static MockResponse googleAutocomplete(String input) {
        JsonArray predictions = new JsonArray();
        for (Gazetteer.Place place : Gazetteer.search(input)) {
            JsonArray terms = new JsonArray();
            terms.add(term(place.name, 0));
            terms.add(term(place.country(), place.name.length() + 2));
            JsonObject matched = new JsonObject();
            matched.addProperty("offset", Gazetteer.matchOffset(place, input));
            matched.addProperty("length", input.trim().length());
            JsonArray matches = new JsonArray();
            matches.add(matched);
            JsonArray types = new JsonArray();
            types.add("locality");
            types.add("political");
            types.add("geocode");
            JsonObject prediction = new JsonObject();
            prediction.addProperty("place_id", "gz-" + place.id());
            prediction.addProperty("description", place.name + ", " + place.country());
            prediction.add("terms", terms);
            prediction.add("matched_substrings", matches);
            prediction.add("types", types);
            predictions.add(prediction);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        body.add("predictions", predictions);
        return json(body);
    }

    /** maps.googleapis.com: GET /maps/api/place/details/json?placeid=, the position of a predicted place. */
    private static MockResponse googleDetails(String placeId) {
        Gazetteer.Place place = placeId != null && placeId.startsWith("gz-") ? Gazetteer.byId(placeId.substring(3)) : null;
        JsonObject body = new JsonObject();
        if (place == null) {
            body.addProperty("status", "NOT_FOUND");
            return json(body);
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.lat);
        location.addProperty("lng", place.lon);
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.addProperty("place_id", placeId);
        result.addProperty("name", place.name);
        result.add("geometry", geometry);
        body.addProperty("status", "OK");
        body.add("result", result);
        return json(body);
    }

    private static JsonObject term(String value, int offset) {
        JsonObject term = new JsonObject();
        term.addProperty("offset", offset);
        term.addProperty("value", value);
        return term;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        JsonObject component = new JsonObject();
        component.addProperty("long_name", longName);
        component.addProperty("short_name", shortName);
        component.add("types", types);
        return component;
    }
}
