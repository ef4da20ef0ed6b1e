package org.velrolia.klara.rxloader.connector;

import androidx.annotation.Keep;

import io.reactivex.Single;

import retrofit2.http.GET;

/**
 * Approximate position of the device from its public IP address (ip-api.com).
 */
public interface IpToGeoConnector {

    @Keep
    class GeoDataJson {
        public Double lat;
        public Double lon;
    }

    @GET("json")
    Single<GeoDataJson> getGeoData();
}
