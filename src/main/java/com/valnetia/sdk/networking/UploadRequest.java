/*
 * Holds a prepared multipart file part with its secret key and builds the /upload call on demand.
 */
package com.valnetia.sdk.networking;

import okhttp3.MultipartBody;

import retrofit2.Call;

public final class UploadRequest implements ApiRequest {
    public final NetworkClient client;
    public final String secretKey;
    public final MultipartBody.Part filePart;

    public UploadRequest(final NetworkClient client, final String secretKey, final MultipartBody.Part filePart) {
        this.client = client;
        this.secretKey = secretKey;
        this.filePart = filePart;
    }

    @Override
    public Call buildCall() {
        final ApiService apiService = this.client.createApi();
        final String packageName = this.client.context.getPackageName();
        // The app's package name goes out as the X-App-Identifier header, and the same part is
        // reused on each rebuilt call.
        return apiService.uploadPart(this.secretKey, packageName, this.filePart);
    }
}
