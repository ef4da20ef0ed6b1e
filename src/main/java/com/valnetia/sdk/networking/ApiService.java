/*
 * Retrofit interface for two backend endpoints, both returning an unparsed ResponseBody call.
 * initialize posts a JSON body to /init with secret-key, user-agent and app-identifier headers.
 * uploadPart posts one multipart part to /upload with secret-key and app-identifier headers. It is
 * package-private and reached through NetworkClient.createApi.
 */
package com.valnetia.sdk.networking;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface ApiService {
    // Initialize device
    @POST("/init")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> initialize(
            @Header("X-Secret-Key") String secretKey,
            @Header("User-Agent") String userAgent,
            @Header("X-App-Identifier") String appIdentifier,
            @Body RequestBody request);

    // Upload a file
    @Multipart
    @POST("/upload")
    Call<ResponseBody> uploadPart(@Header("X-Secret-Key") String secretKey,
                                  @Header("X-App-Identifier") String appIdentifier,
                                  @Part MultipartBody.Part file);
}
