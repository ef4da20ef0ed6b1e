/*
 * Builds, without sending, the /init call that registers the device. buildCall takes a fresh
 * ApiService from the client and assembles a user-agent string from the OS release, model and
 * display build. It posts device_id, platform 1, SDK version, OS version and model as JSON.
 * NetworkClient.execute then enqueues the returned call.
 */
package com.valnetia.sdk.networking;

import android.os.Build;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import com.valnetia.sdk.persistence.PreferenceStore;

public final class InitRequest implements ApiRequest {

    public final NetworkClient client;
    public final String secretKey;

    public InitRequest(final NetworkClient client, final String secretKey) {
        this.client = client;
        this.secretKey = secretKey;
    }

    @Override
    public Call buildCall() throws JSONException {
        final ApiService apiService = this.client.createApi();

        // User-Agent header
        final String osVersion = Build.VERSION.RELEASE;
        final String deviceModel = Build.MODEL;
        final String userAgent = android.telephony.a.p(
                new StringBuilder("TrackingSDK/0.2.0 Dalvik/2.1.0 (Linux; U; Android ")
                        .append(osVersion).append("; ").append(deviceModel).append(" Build/"),
                Build.DISPLAY,
                ")"
        );

        // Parameters
        final String appIdentifier = this.client.context.getPackageName();
        // The id comes from the client's stored preferences; a null id leaves the key out of the
        // JSON, since JSONObject.put with a null value removes the name.
        final String deviceId = ((PreferenceStore) this.client.persistence.delegate).getString2("device_id");
        final JSONObject json = new JSONObject();
        json.put("device_id", deviceId);
        json.put("platform", 1);
        json.put("sdk_version", "0.2.0");
        json.put("os_version", osVersion);
        json.put("device_model", deviceModel);
        final RequestBody body = RequestBody.create(MediaTypes.JSON, json.toString());

        return apiService.initialize(this.secretKey, userAgent, appIdentifier, body);
    }
}
