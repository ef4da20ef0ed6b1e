package org.velrolia.klara.common;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A position in degrees with an optional elevation in metres (null when unknown).
 */
@Keep
public class GeoPoint implements Serializable {

    public double lat;
    public double lon;
    public Double elv;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public GeoPoint(double lat, double lon, Double elv) {
        this.lat = lat;
        this.lon = lon;
        this.elv = elv;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public Double getElv() {
        return elv;
    }

    public boolean hasElv() {
        return elv != null;
    }

    /**
     * True when the other point has the same latitude and longitude; the elevation is ignored.
     */
    public boolean equals2d(GeoPoint other) {
        return lat == other.lat && lon == other.lon;
    }

    /**
     * Sets the elevation on this point and returns it.
     */
    public GeoPoint setElv(Double elv) {
        this.elv = elv;
        return this;
    }

    @Override
    public String toString() {
        return "GeoPoint{lat=" + lat + ", lon=" + lon + ", elv=" + elv + '}';
    }
}
