package org.velrolia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the event API (tracking.example), no part of the app: POST /api/v1/events with Basic auth takes
 * one batch (device, user and a list of events) and stores its events; a batch that is not well formed (no
 * device id, an event without a known name or time, a position off the globe) is refused with 400, one
 * without the client's credentials with 401.
 */
public final class EventServer implements Stubs.Server {
    /** The client's credentials: the placeholder password that the app's code names. */
    private static final String AUTHORIZATION = Credentials.basic("client", "YOUR_EVENTS_API_PASSWORD");
    private static final List<String> NAMES = Arrays.asList("APP_OPEN", "LOCATION_FOREGROUND", "LOCATION_BACKGROUND");
    /** The stored events (JSON, each with the batch's deviceId): a JVM property, as each sandbox has its own stubs. */
    private static final String STORED = "org.velrolia.stubs.events";

    /** The events stored so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> received() {
        return (List<String>) System.getProperties().computeIfAbsent(STORED, k -> new CopyOnWriteArrayList<String>());
    }

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        if (!url.encodedPath().equals("/api/v1/events") || !"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404).setBody("not found: " + url.encodedPath());
        }
        if (!AUTHORIZATION.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setBody("unauthorized");
        }
        List<String> events = new ArrayList<>();
        try {
            JsonObject batch = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            String deviceId = batch.get("deviceId").getAsString();
            JsonArray list = batch.getAsJsonArray("events");
            for (JsonElement element : list) {
                JsonObject event = element.getAsJsonObject();
                if (!NAMES.contains(event.get("name").getAsString()) || event.get("time").getAsLong() <= 0
                        || event.has("latitude") && Math.abs(event.get("latitude").getAsDouble()) > 90
                        || event.has("longitude") && Math.abs(event.get("longitude").getAsDouble()) > 180) {
                    throw new IllegalArgumentException("bad event " + event);
                }
                event.addProperty("deviceId", deviceId);
                events.add(event.toString());
            }
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody("malformed batch: " + e.getMessage());
        }
        received().addAll(events);
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json")
                .setBody("{\"accepted\":" + events.size() + "}");
    }
}
