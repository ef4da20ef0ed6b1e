/*
 * Immutable serializable fix holding latitude, longitude, accuracy and timestamp, each set once by
 * the constructor.
 */
package com.valnetia.sdk.models.centroid;

import java.io.Serializable;

public final class CentroidPoint implements Serializable {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final long timestamp;

    public CentroidPoint(double latitude, double longitude, float accuracy, long timestamp) {
        this.latitude = latitude; this.longitude = longitude; this.accuracy = accuracy; this.timestamp = timestamp;
    }

}
