package com.obrazo.sdk.utils.location;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * How often a LocationProvider asks for fixes.
 */
public final class LocationProviderConfig {
    public final long intervalMillis;

    public LocationProviderConfig(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocationProviderConfig && ((LocationProviderConfig) other).intervalMillis == intervalMillis;
    }
}
