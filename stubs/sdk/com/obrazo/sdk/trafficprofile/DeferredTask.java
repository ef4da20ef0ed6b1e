package com.obrazo.sdk.trafficprofile;

import com.obrazo.sdk.utils.location.LocationProvider;
import com.obrazo.sdk.utils.location.LocationProviderConfig;
import com.obrazo.sdk.utils.location.LocationRequester;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Work queued on the SDK's pool; kind 3 starts a LocationProvider's request with its config.
 */
public final class DeferredTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public DeferredTask(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 3) {
            new LocationRequester((LocationProvider) target).request((LocationProviderConfig) argument);
        }
    }
}
