package com.obrazo.sdk.workers;

import android.os.Handler;

import java.util.List;

import retrofit2.Response;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Handles the server's answer to a short-form video metrics send on the obrazo pool
 * (SdkManager.onResponse). No call in the program sends these metrics, so it does nothing.
 */
public final class ResponseTask implements Runnable {

    public final Object callback;
    public final Handler handler;
    public final Response response;
    public final List<?> metrics;

    public ResponseTask(Object callback, Handler handler, Response response, List<?> metrics) {
        this.callback = callback;
        this.handler = handler;
        this.response = response;
        this.metrics = metrics;
    }

    @Override
    public void run() {
    }
}
