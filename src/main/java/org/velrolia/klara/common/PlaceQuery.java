package org.velrolia.klara.common;

/**
 * A task on the places database. CommandQueue runs it on its own thread with the open helper.
 */
public interface PlaceQuery {

    /**
     * Runs against helper.db and returns the task's result, or null when it has none.
     */
    Object loadPlaces(PlacesDbHelper helper);
}
