package org.velrolia.stubs;

import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A stand-in for the rain-warning notification server (notification.example,
 * endpoint-v2/getNotificationData?lat&lon&previousMinutesInterval&nextMinutesInterval); no part of the app. It
 * answers from the forecast stand-in's computed rain for the place asked: a warning when rain (0.1 mm/h or more)
 * starts within the next interval and none fell in the previous one, with its start and mm per hour.
 */
public final class NotificationServer implements Stubs.Server {
    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        try {
            double lat = Double.parseDouble(url.queryParameter("lat"));
            double lon = Double.parseDouble(url.queryParameter("lon"));
            long previous = Long.parseLong(url.queryParameter("previousMinutesInterval"));
            long next = Long.parseLong(url.queryParameter("nextMinutesInterval"));
            Map<String, Object> json = new LinkedHashMap<>();
            Date start = rainStart(lat, lon, System.currentTimeMillis(), previous, next);
            json.put("rainWarning", start != null);
            if (start != null) {
                json.put("rainStart", start);
                json.put("precipitation", rain(lat, lon, start.getTime()));
            }
            String body = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(json);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    /** When rain starts after the time (ms) within the next minutes, with none in the previous minutes; else null. */
    public static Date rainStart(double lat, double lon, long time, long previousMinutes, long nextMinutes) {
        for (long t = time - previousMinutes * MINUTE; t <= time; t += 5 * MINUTE) {
            if (rain(lat, lon, t) >= 0.1f) {
                return null;
            }
        }
        for (long t = time; t <= time + nextMinutes * MINUTE; t += 5 * MINUTE) {
            if (rain(lat, lon, t) >= 0.1f) {
                return new Date(t / HOUR * HOUR);
            }
        }
        return null;
    }

    /** mm per hour in the forecast's hour step that holds the time. */
    private static float rain(double lat, double lon, long time) {
        return ForecastServer.precipitation(lat, lon, time / HOUR * HOUR, 1);
    }
}
