package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the bravovia SDK's API (api.service.example), no part of the app: stores the pings, error and
 * foreground records and consent updates it gets, serves the config (the partners are the adapters that the
 * request lists, with adapter errors collected) and the consent dialog's settings.
 */
public final class BravoviaServer implements Stubs.Server {

    /** What the server stored, "path body" per request: a JVM property, as each test sandbox has its own stubs. */
    private static final String RECORDS = "org.velrolia.stubs.bravovia.records";

    /** For tests: the stored requests, "path body" each, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> records() {
        synchronized (System.class) {
            Object records = System.getProperties().get(RECORDS);
            if (records == null) {
                records = Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put(RECORDS, records);
            }
            return (List<String>) records;
        }
    }

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        String path = url.encodedPath();
        String body = request.getBody().readUtf8();
        switch (request.getMethod() + " " + path) {
            case "POST /config":
                return success(config(JsonParser.parseString(body).getAsJsonObject()));
            case "POST /record/ping":
            case "POST /record/error":
            case "POST /record/foreground":
            case "POST /consent/update":
                JsonObject record = JsonParser.parseString(body).getAsJsonObject();
                if (!record.has("asset")) {
                    return failure(400, "asset missing");
                }
                records().add(path + " " + body);
                return success(new com.google.gson.JsonPrimitive(true));
            case "GET /consent/settings":
                JsonObject settings = new JsonObject();
                settings.addProperty("message", "Allow the partners to use the data of this device?");
                settings.addProperty("allowText", "Allow");
                settings.addProperty("denyText", "Deny");
                return success(settings);
            default:
                return failure(404, "not found: " + path);
        }
    }

    /** The config: every adapter that the request lists runs, and adapter errors are reported. */
    private static JsonObject config(JsonObject request) {
        JsonArray partners = new JsonArray();
        for (JsonElement adapter : request.getAsJsonArray("adapters")) {
            JsonObject partner = new JsonObject();
            partner.add("id", adapter.getAsJsonObject().get("id"));
            partner.add("extras", new JsonObject());
            partners.add(partner);
        }
        JsonObject errorCollector = new JsonObject();
        errorCollector.addProperty("enabled", true);
        JsonObject config = new JsonObject();
        config.add("partners", partners);
        config.add("errorCollector", errorCollector);
        return config;
    }

    private static MockResponse success(JsonElement result) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse failure(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("error", error);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
