/*
 * Converts between objects and JSON with Gson, adding a Date adapter that formats and parses with
 * one SimpleDateFormat. By default that format has the pattern "yyyy-MM-dd'T'HH:mm:ssZ" and the
 * Europe/Prague time zone. Each call builds a new Gson whose adapter reads the current format, so
 * a format passed to setDateFormat applies to the calls that follow.
 */
package org.velrolia.klara.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class JsonDeserializer {

    private SimpleDateFormat FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ");

    {
        // The instance initializer runs before the constructor body, so a format passed to the
        // constructor replaces this one along with its time zone.
        FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
    }

    public JsonDeserializer() {

    }

    public JsonDeserializer(SimpleDateFormat dateFormat) {
        FORMAT = dateFormat;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        FORMAT = dateFormat;

    }

    public <T> T deserialize(String json, Type type) {
        Gson gson = buildGson();
        return gson.fromJson(json, type);
    }

    public <T> T deserialize(String json, Class<T> clazz) {
        Gson gson = buildGson();
        return gson.fromJson(json, clazz);
    }

    public <T> String serialize(T object) {
        Gson gson = buildGson();
        return gson.toJson(object);
    }

    private Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        return gsonBuilder.create();
    }

    /**
     * A non-static inner class, so it reads the enclosing FORMAT field each time it is used.
     */
    private class DateSerializer implements JsonSerializer<Date>,
            com.google.gson.JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonelement, Type type,
                                JsonDeserializationContext jsondeserializationcontext)
                throws JsonParseException {
            // A missing or unparseable date becomes null instead of failing the whole
            // deserialization.
            if (jsonelement == null) return null;
            String date = jsonelement.getAsString();
            if (date == null) return null;
            try {
                return FORMAT.parse(date);
            } catch (ParseException e) {
                return null;
            }
        }

        @Override
        public JsonElement serialize(Date object, Type type,
                                     JsonSerializationContext jsoncontext) {
            // A null Date is written as JSON null.
            if (object == null) return JsonNull.INSTANCE;
            return new JsonPrimitive(FORMAT.format(object));
        }
    }
}
