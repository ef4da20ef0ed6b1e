/*
 * Reads result.geometry.location from a Google place-details JSON body and returns it as a
 * GeoPoint. If any level of that path is missing, it fails with an exception.
 */
package org.velrolia.klara.rxloader.mapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.velrolia.klara.common.GeoPoint;

public class PlaceByGoogleIdMapper implements Function<ResponseBody, GeoPoint> {
    @Override
    public GeoPoint apply(ResponseBody responseBody) throws Exception {
        final JsonParser parser = new JsonParser();
        final JsonObject responseJson = parser.parse(responseBody.string()).getAsJsonObject();
        JsonObject location = responseJson.getAsJsonObject("result").getAsJsonObject("geometry").getAsJsonObject("location");
        // Google names the longitude "lng". It is passed second, after the latitude.
        return new GeoPoint(location.getAsJsonPrimitive("lat").getAsDouble(),
                location.getAsJsonPrimitive("lng").getAsDouble());
    }
}
