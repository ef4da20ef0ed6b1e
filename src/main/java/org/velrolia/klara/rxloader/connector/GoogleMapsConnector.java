package org.velrolia.klara.rxloader.connector;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Google Maps web services (place autocomplete, place detail, reverse geocoding).
 */
public interface GoogleMapsConnector {

    @GET("place/autocomplete/json")
    Single<ResponseBody> getSuggestedPlaces(@Query("input") String input, @Query("language") String lang, @Query("sessiontoken") String sessionToken);

    @GET("place/details/json")
    Single<ResponseBody> getPlaceDetail(@Query("placeid") String placeId, @Query("language") String lang, @Query("sessiontoken") String sessionToken);

    @GET("geocode/json")
    Single<ResponseBody> getNearestPlace(@Query("latlng") String latlng, @Query("language") String lang);
}
