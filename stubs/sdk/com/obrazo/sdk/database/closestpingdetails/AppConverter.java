package com.obrazo.sdk.database.closestpingdetails;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: stores a report's
 * app object as JSON text and reads it back.
 */
public class AppConverter {

    public String convertToDatabaseColumn(JsonObject value) {
        return value == null ? null : value.toString();
    }

    public JsonObject convertToEntityAttribute(String column) {
        return column == null ? null : JsonParser.parseString(column).getAsJsonObject();
    }
}
