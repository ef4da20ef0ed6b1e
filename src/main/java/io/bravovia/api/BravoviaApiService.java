/*
 * Declares the Retrofit endpoints the SDK posts to. Each is a Kotlin suspend function seen from
 * Java: the trailing Continuation receives the decoded Response wrapper, and the Object return may
 * be a suspension marker.
 */
package io.bravovia.api;

import io.bravovia.api.models.Response;
import io.bravovia.api.requests.DataRequest;
import io.bravovia.config.models.Config;
import io.bravovia.error.models.ErrorRequest;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BravoviaApiService {
    /**
     * Relative paths resolve against the base URL of the Retrofit instance that creates this
     * service.
     */
    @POST("record/ping")
    Object ping(@Body DataRequest request, Continuation<? super Response<Boolean>> continuation);

    @POST("config")
    Object fetchConfig(@Body DataRequest request, Continuation<? super Response<Config>> continuation);

    @POST("record/error")
    Object reportError(@Body ErrorRequest request, Continuation<? super Response<Boolean>> continuation);

    @POST("record/foreground")
    Object reportForeground(@Body DataRequest request, Continuation<? super Response<Boolean>> continuation);
}
