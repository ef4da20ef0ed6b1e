package com.valnetia.sdk.networking;

import org.json.JSONException;

import retrofit2.Call;

/**
 * execute calls buildCall on every attempt, so implementations must return a fresh Call each time.
 * A Retrofit Call runs only once.
 */
public interface ApiRequest {
    // Factory for a specific request type
    Call buildCall() throws JSONException;
}
