package com.valnetia.sdk.core.device;

import java.util.ArrayList;

/**
 * Cached WiFi scan results with the time they were stored.
 */
public final class CachedScanResults {
    public final ArrayList results;
    public final long timestamp;

    public CachedScanResults(ArrayList results) {
        this.results = results;
        // Stamped at construction, so freshness checks measure age from this moment.
        this.timestamp = System.currentTimeMillis();
    }
}
