package androidx.work.impl;

import android.os.Handler;

import java.util.List;

/**
 * Handles a failed short-form video metrics send on the obrazo pool (SdkManager.onFailure). No
 * call in the program sends these metrics, so it is never run and does nothing.
 */
public final class b implements Runnable {

    public final Object callback;
    public final Handler handler;
    public final Throwable error;
    public final List<?> metrics;

    public b(Object callback, Handler handler, Throwable error, List<?> metrics) {
        this.callback = callback;
        this.handler = handler;
        this.error = error;
        this.metrics = metrics;
    }

    @Override
    public void run() {
    }
}
