package org.velrolia.klara.rxloader.connector;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * OpenStreetMap Nominatim reverse geocoding.
 */
public interface NominatimConnector {

    @GET("reverse?format=json")
    Single<ResponseBody> getNearestPlace(@Query("lat") double lat, @Query("lon") double lon, @Query("accept-language") String lang);
}
