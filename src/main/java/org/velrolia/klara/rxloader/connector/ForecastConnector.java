package org.velrolia.klara.rxloader.connector;

import io.reactivex.Single;

import org.velrolia.klara.common.ForecastDataJson;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Forecast server. The host of SERVER_BASE_URL is replaced per request by
 * DomainFailoverInterceptor with one of DOMAIN_LIST.
 */
public interface ForecastConnector {
    String[] DOMAIN_LIST = {"forecast1.example", "forecast2.example", "forecast3.example", "forecast4.example"};
    String SERVER_BASE_URL = "https://" + DOMAIN_LIST[0] + "/";

    @GET("endpoint-v2/getWeatherInfo")
    Single<ForecastDataJson> getForecast(@Query("lat") double lat, @Query("lon") double lon, @Query("msl") Double elv);
}
