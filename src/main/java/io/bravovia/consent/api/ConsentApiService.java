/*
 * Declares the Retrofit calls for consent: posting an update, and fetching settings for an asset
 * and locale. Both are suspend functions whose Continuation receives the Response wrapper.
 */
package io.bravovia.consent.api;

import io.bravovia.api.models.Response;
import io.bravovia.consent.models.ConsentSettings;
import io.bravovia.consent.models.ConsentUpdateRequest;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ConsentApiService {

    @POST("consent/update")
    Object updateConsent(@Body ConsentUpdateRequest request, Continuation<? super Response<Object>> continuation);

    /**
     * Both values go into the URL as query parameters, which Retrofit URL-encodes and omits when
     * null.
     */
    @GET("consent/settings")
    Object fetchSettings(@Query("asset") String asset, @Query("locale") String locale, Continuation<? super Response<ConsentSettings>> continuation);
}
