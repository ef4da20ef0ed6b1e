package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-ins for the geo services, no part of the app: IP to location (ip-api.com), reverse geocoding (Nominatim,
 * the app's geo.example, Pelias, Google's geocoder), time zone and elevation of a point (geo.example), each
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
        if (!url.encodedPath().equals("/v1/reverse")) {
            return notFound(url);
        }
        double lat = Double.parseDouble(url.queryParameter("point.lat"));
        double lon = Double.parseDouble(url.queryParameter("point.lon"));
        String radius = url.queryParameter("boundary.circle.radius");
        Gazetteer.Place place = Gazetteer.nearest(lat, lon);
        JsonArray features = new JsonArray();
        if (radius == null || place.distanceKm(lat, lon) <= Double.parseDouble(radius)) {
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
            features.add(feature);
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", "FeatureCollection");
        body.add("features", features);
        return json(body);
    }

    /** maps.googleapis.com: GET /maps/api/geocode/json?latlng=lat,lon. */
    static MockResponse google(HttpUrl url, RecordedRequest request) {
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
