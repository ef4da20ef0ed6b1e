package org.velrolia.klara.rxloader.connector;

import io.reactivex.Single;

import org.velrolia.klara.notification.NotificationDataJson;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Notification (rain warning) server.
 */
public interface NotificationConnector {
    String SERVER_BASE_URL = "https://notification.example/";

    @GET("endpoint-v2/getNotificationData")
    Single<NotificationDataJson> getNotificationData(@Query("lat") Double lat, @Query("lon") Double lon, @Query("previousMinutesInterval") Integer previousMinutesInterval, @Query("nextMinutesInterval") Integer nextMinutesInterval);
}
