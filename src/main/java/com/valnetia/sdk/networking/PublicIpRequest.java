/*
 * Builds the call that fetches the device's public IP from the ipify service. Each buildCall
 * creates its own OkHttpClient with 5-second timeouts and a dedicated Retrofit instead of
 * NetworkClient's shared instance, and returns the unsent PingApi ping call.
 */
package com.valnetia.sdk.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class PublicIpRequest implements ApiRequest {

    public final NetworkClient client;

    public PublicIpRequest(final NetworkClient client) {
        this.client = client;
    }

    @Override
    public Call buildCall() {
        final OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(5, TimeUnit.SECONDS)
                        .build();

        final Retrofit pingRetrofit =
                new Retrofit.Builder()
                        .baseUrl("https://api.ipify.org/")
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

        // Since nothing is cached, every retry repeats this client and Retrofit setup.
        final PingApi pingApi = pingRetrofit.create(PingApi.class);
        return pingApi.ping();
    }
}
