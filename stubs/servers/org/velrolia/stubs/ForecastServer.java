package org.velrolia.stubs;

import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A stand-in for the forecast server (forecast1..4.example, endpoint-v2/getWeatherInfo?lat&lon&msl); no part of
 * the app. It answers with a forecast in the JSON shape that the app's ForecastDataJson reads, computed by a
 * simple deterministic model from latitude, longitude, elevation and the time: hourly short-term steps from
 * three hours before the current hour, six-hourly long-term steps.
 */
public final class ForecastServer implements Stubs.Server {
    private static final long HOUR = 3600_000L;
    private static final String[] PARAMS = {"TEMPERATURE", "APPARENT_TEMPERATURE", "DEWPOINT_TEMPERATURE", "PRESSURE",
            "PRESSURE_TENDENCY", "WIND_SPEED", "WIND_DIRECTION", "HUMIDITY", "PRECIPITATION_TOTAL", "CLOUDS_LOW",
            "CLOUDS_MEDIUM", "CLOUDS_HIGH", "CLOUDS_TOTAL"};

    @Override
    public MockResponse serve(HttpUrl url, RecordedRequest request) {
        String lat = url.queryParameter("lat");
        String lon = url.queryParameter("lon");
        if (lat == null || lon == null) {
            return new MockResponse().setResponseCode(503);
        }
        String msl = url.queryParameter("msl");
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lon);
        double elv = msl == null ? 0 : Double.parseDouble(msl);
        long start = System.currentTimeMillis() / HOUR * HOUR - 3 * HOUR;
        long longStart = start / (6 * HOUR) * (6 * HOUR);

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("forecastTime", new Date(start));
        json.put("realForecastStartTime", new Date(start));
        json.put("lastMeasuredDataTime", new Date(start + 2 * HOUR));
        json.put("validUntil", new Date(start + 6 * HOUR));
        json.put("lastMeasuredDataIdx", 2);
        json.put("forecastStepHours", 1);
        series(json, "", la, lo, elv, start, 1, 72);
        json.put("rainIntensity1", 0.1f);
        json.put("rainIntensity2", 0.2f);
        json.put("rainIntensity3", 0.8f);
        json.put("rainIntensity4", 2.0f);
        json.put("windIntensity1", 1.0f);
        json.put("windIntensity2", 5.0f);
        json.put("windIntensity3", 10.0f);
        json.put("windIntensity4", 20.0f);
        json.put("pressureTendencyMinusIntensity1", -10.0f);
        json.put("pressureTendencyMinusIntensity2", -100.0f);
        json.put("pressureTendencyPlusIntensity1", 10.0f);
        json.put("pressureTendencyPlusIntensity2", 100.0f);
        json.put("minSnowFractionToShowFlakes", 0.8f);
        json.put("longTermForecastStartTime", new Date(longStart));
        json.put("longTermForecastStepHours", 6);
        series(json, "longTerm", la, lo, elv, longStart, 6, 40);
        String body = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(json);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** One series (short-term with prefix "", long-term with "longTerm"), under the field names ForecastDataJson has. */
    private static void series(Map<String, Object> json, String prefix, double lat, double lon, double elv, long start,
                               int step, int length) {
        Map<String, float[]> values = new LinkedHashMap<>();
        for (String param : PARAMS) {
            values.put(param, new float[length]);
        }
        int[] icons = new int[length];
        int[] types = new int[length];
        for (int i = 0; i < length; i++) {
            long t = start + i * step * HOUR;
            float temp = temperature(lat, lon, elv, t);
            double hours = t / (double) HOUR;
            float wind = (float) Math.max(0, 3 + 2.5 * Math.sin(lat / 5 + hours / 11) + elv / 1000);
            float[] clouds = clouds(lat, lon, hours);
            float low = clouds[0];
            float medium = clouds[1];
            float high = clouds[2];
            float total = Math.max(low, Math.max(medium, high));
            float rain = precipitation(lat, lon, t, step);
            float pressure = (float) (1013 + 8 * Math.sin(lon / 10 + hours / 40) - 4 * Math.cos(lat / 10));
            float pressureBefore = (float) (1013 + 8 * Math.sin(lon / 10 + (hours - 3) / 40) - 4 * Math.cos(lat / 10));
            float humidity = clamp(0.6 + 0.3 * Math.sin(lat / 7 - hours / 8));
            double gamma = Math.log(humidity) + 17.62 * temp / (243.12 + temp);
            values.get("TEMPERATURE")[i] = temp;
            values.get("APPARENT_TEMPERATURE")[i] = temp - 0.7f * wind;
            values.get("DEWPOINT_TEMPERATURE")[i] = (float) (243.12 * gamma / (17.62 - gamma));
            values.get("PRESSURE")[i] = pressure;
            values.get("PRESSURE_TENDENCY")[i] = (pressure - pressureBefore) * 100;
            values.get("WIND_SPEED")[i] = wind;
            values.get("WIND_DIRECTION")[i] = (float) (((lon * 3 + hours * 4) % 360 + 360) % 360);
            values.get("HUMIDITY")[i] = humidity;
            values.get("PRECIPITATION_TOTAL")[i] = rain;
            values.get("CLOUDS_LOW")[i] = low;
            values.get("CLOUDS_MEDIUM")[i] = medium;
            values.get("CLOUDS_HIGH")[i] = high;
            values.get("CLOUDS_TOTAL")[i] = total;
            // precipitation types 0 none, 1 rain, 2 sleet, 3 snow; icon ids 1 sun .. 4 cloud, 9/10 rain, 12 sleet, 13 snow
            types[i] = rain < 0.1f ? 0 : temp < 0 ? 3 : temp < 2 ? 2 : 1;
            icons[i] = types[i] == 0 ? (total < 0.2f ? 1 : total < 0.5f ? 2 : total < 0.8f ? 3 : 4)
                    : types[i] == 1 ? (rain < step ? 9 : 10) : types[i] == 2 ? 12 : 13;
        }
        boolean shortTerm = prefix.isEmpty();
        json.put(shortTerm ? "forecastLength" : "longTermForecastLength", length);
        json.put(shortTerm ? "parameterValues" : "longTermForecastParameterValues", values);
        json.put(shortTerm ? "weatherIconIds" : "longTermForecastWeatherIconIds", icons);
        json.put(shortTerm ? "precipitationType" : "longTermPrecipitationType", types);
    }

    /**
     * Temperature in degrees Celsius at the time (ms): warmer towards the equator, a seasonal swing that grows
     * with latitude, a diurnal cycle peaking at 15 h local solar time, and a lapse rate of 6.5 K per km.
     */
    public static float temperature(double lat, double lon, double elv, long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        double day = c.get(Calendar.DAY_OF_YEAR);
        double solarHour = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + lon / 15;
        double season = 0.25 * lat * Math.cos(2 * Math.PI * (day - 200) / 365);
        double diurnal = 5 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double weather = 2 * Math.sin(lon / 7 + time / (30.0 * HOUR));
        return (float) (28 - 0.45 * Math.abs(lat) + season + diurnal + weather - 0.0065 * elv);
    }

    /** Low, medium and high cloud cover (0..1) at the time given in hours. */
    private static float[] clouds(double lat, double lon, double hours) {
        return new float[] {clamp(0.5 * Math.sin(lon / 4 + hours / 9) + 0.2), clamp(0.5 * Math.sin(lat / 3 + hours / 13) + 0.3),
                clamp(0.6 * Math.sin((lat + lon) / 6 + hours / 17) + 0.3)};
    }

    /** Precipitation in mm over the step of the given hours that starts at the time (ms, on the hour). */
    public static float precipitation(double lat, double lon, long time, int step) {
        float[] clouds = clouds(lat, lon, time / (double) HOUR);
        return (float) (Math.max(0, Math.max(clouds[0], Math.max(clouds[1], clouds[2])) - 0.7) * 5 * step);
    }

    private static float clamp(double v) {
        return (float) Math.min(1, Math.max(0, v));
    }
}
