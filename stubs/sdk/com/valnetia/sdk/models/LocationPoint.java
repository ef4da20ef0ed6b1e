package com.valnetia.sdk.models;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * A point of a stop's centroid, made for each point that survived the noise filter.
 */
public final class LocationPoint {
}
