package com.valnetia.sdk.networking;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

interface PingApi {
    /**
     * "." resolves to the Retrofit base URL itself, so the ping hits that URL directly.
     */
    @GET(".")
    Call<ResponseBody> ping();
}
