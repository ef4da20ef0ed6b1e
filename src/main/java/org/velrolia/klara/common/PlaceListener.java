package org.velrolia.klara.common;

/**
 * The PlaceListener interface provides callbacks for changes in the PlaceList.
 * Implementations of this interface can react to place additions, removals, or
 * modifications. Each listener must also provide a unique ID.
 *
 * @see PlaceList
 */
public interface PlaceListener {


    void onPlaceAdded();

    /**
     * index is the position the place held before PlaceList removed it.
     */
    void onPlaceRemoved(int index);

    void onPlaceChanged(int index, int fields);

    String getId();
}
