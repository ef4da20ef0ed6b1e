/*
 * Contract for a location source with a LocationRequestConfig: fetch, handleEvent and process
 * return Object, and reset takes no arguments.
 */
package de.pellatec.truth;

import android.location.Location;

import de.pellatec.truth.external.LocationQueryCoroutine;

public interface LocationProvider2 {
    Object fetch(WorkerContinuation worker);

    LocationRequestConfig getConfig();

    Object handleEvent(LocationQueryCoroutine query);

    Object process(Location location, LocationForwarder forwarder);

    void reset();
}
