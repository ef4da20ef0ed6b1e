package com.google.android.gms.internal.appset;

import androidx.appcompat.widget.C;

import com.valnetia.sdk.callback.RoamResultCallback;
import com.valnetia.sdk.networking.NetworkClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Valnetia SDK holder; the kind tells what the fields hold.
 * Kind 28: completion of SdkManager.initialize (b the SdkManager, c the secret key).
 * Kind 29: Retrofit callback of one NetworkClient.execute attempt (b the NetworkClient, c the
 * pending request C). A response goes to the pending request's callback (onError when refused); a failure schedules the
 * next attempt through NetworkClient.scheduleRetry.
 */
public final class e implements Callback<Object> {

    public final int a;
    public final Object b;
    public final Object c;

    public e(Object owner, int kind, Object value) {
        this.a = kind;
        this.b = owner;
        this.c = value;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        Object callback = ((C) c).d;
        // The pending request's callback takes an accepted response (the init handler V kind 15
        // among them); a refused one reaches it as an error with the HTTP status.
        if (!response.isSuccessful()) {
            ((RoamResultCallback) callback).onError(new com.valnetia.sdk.models.ErrorInfo(
                    "HTTP_" + response.code(), response.message()));
            return;
        }
        ((RoamResultCallback) callback).onHttpError(response);
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        NetworkClient.scheduleRetry((NetworkClient) b, (C) c);
    }
}
