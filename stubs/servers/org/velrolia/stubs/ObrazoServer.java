package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the obrazo SDK's measurement server (measurement.obrazo.example, answers each ping with its time)
 * and its API (api.obrazo.example), no part of the app: the API stores the ping reports it gets and answers
 * each send with a guid and status "OK".
 */
public final class ObrazoServer implements Stubs.Server {

    /** The stored reports, a JVM property, as each test sandbox has its own stubs. */
    private static final String REPORTS = "org.velrolia.stubs.obrazo.reports";

    /** For tests: the ping reports received, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> reports() {
        synchronized (System.class) {
            Object reports = System.getProperties().get(REPORTS);
            if (reports == null) {
                reports = Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put(REPORTS, reports);
            }
            return (List<String>) reports;
        }
    }

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        switch (url.host() + " " + request.getMethod() + " " + url.encodedPath()) {
            case "measurement.obrazo.example GET /ping":
                return new MockResponse().setBody(String.valueOf(System.currentTimeMillis()));
            case "api.obrazo.example POST /pingdetails":
                if (request.getHeader("X-Client-Key") == null) {
                    return new MockResponse().setResponseCode(401);
                }
                JsonArray sent = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonArray();
                for (JsonElement report : sent) {
                    if (!report.getAsJsonObject().has("measurementId") || !report.getAsJsonObject().has("serverSelectionResult")) {
                        return new MockResponse().setResponseCode(400);
                    }
                }
                for (JsonElement report : sent) {
                    reports().add(report.toString());
                }
                JsonObject result = new JsonObject();
                result.addProperty("guid", UUID.randomUUID().toString());
                result.addProperty("status", "OK");
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(result.toString());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }
}
