package org.velrolia.klara.rxloader.connector;

import androidx.annotation.Keep;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pelias geocoder (autocomplete and reverse), GeoJSON responses.
 */
public interface VelroliaPeliasConnector {

    @Keep
    class Result {
        public List<Feature> features;
    }

    @Keep
    class Feature {
        public Geometry geometry;
        public Properties properties;
    }

    @Keep
    class Geometry {
        /**
         * [lon, lat]
         */
        public double[] coordinates;
    }

    @Keep
    class Properties {
        public String id;
        public String name;
        public String region;
        public String country;
    }

    @GET("autocomplete")
    Single<Result> suggest(@Query("text") String text, @Query("lang") String lang);

    @GET("reverse")
    Single<Result> reverse(@Query("point.lat") double lat, @Query("point.lon") double lon, @Query("boundary.circle.radius") int radiusKm, @Query("size") int size, @Query("lang") String lang);
}
