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
 * pending request C). A response goes to the pending request's callback; a failure schedules the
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
        // Only the result callbacks take the response; the init request's handler is a later issue.
        if (callback instanceof RoamResultCallback) {
            ((RoamResultCallback) callback).onHttpError(response);
        }
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        NetworkClient.scheduleRetry((NetworkClient) b, (C) c);
    }
}
