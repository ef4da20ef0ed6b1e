package org.velrolia.klara.rxloader;

import androidx.appcompat.app.V;

import io.reactivex.Single;

/**
 * One reverse-geocoding provider. A failure, "nothing found" included, is reported as an error so
 * that the next provider is tried.
 */
public interface ReverseGeocoder {

    /**
     * lookup is the kind-27 V: c_2 holds the GeoPoint to look up.
     */
    Single lookup(V lookup);
}
