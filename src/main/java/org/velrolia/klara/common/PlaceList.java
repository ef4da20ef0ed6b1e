/*
 * Keeps places most recent first, and every method locks on the list itself. Adding a known id
 * moves the passed object to the front, adding an unknown id inserts it there, and removing a
 * place marks it SAVED. Listeners are keyed by getId(), so one registered again with the same id
 * replaces the earlier one.
 */
package org.velrolia.klara.common;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A list of places that notifies registered listeners about its changes.
 *
 */
public final class PlaceList {

    public LinkedList<PlaceTO> places;

    public HashMap<String, PlaceListener> listeners;


    /**
     * An existing place is replaced by the passed object and reported as onPlaceChanged(oldIndex,
     * 0). A listener that throws is ignored, so the remaining listeners are still notified.
     */
    public final synchronized void addPlace(PlaceTO p) {
        Integer idx = indexOfPlace(p.id);
        if (idx != null) {
            places.remove((int) idx);
            places.addFirst(p);

            for (PlaceListener listener : listeners.values()) {
                try {
                    listener.onPlaceChanged(idx.intValue(), 0);
                } catch (Throwable err) {
                    //NOP
                }
            }
        } else {
            p.placeType = PlaceTO.PlaceType.MYPLACE;
            p.delFlag = false;
            places.addFirst(p);


            for (PlaceListener listener : listeners.values()) {
                try {
                    listener.onPlaceAdded();
                } catch (Throwable err) {
                    //NOP
                }
            }
        }
    }


    public final synchronized void addListener(PlaceListener l) {
        listeners.put(l.getId(), l);
    }


    public final synchronized PlaceTO getPlace(int i) {
        return places.get(i);
    }


    /**
     * Linear scan by id that returns null, not -1, when the id is absent.
     */
    public final synchronized Integer indexOfPlace(long id) {
        int i = 0;
        for (PlaceTO p : places) {
            if (p.id == id) return i;
            i++;
        }
        return null;
    }

    /**
     * An index out of range throws before any listener is notified.
     */
    public final synchronized void removePlace(int i) {
        PlaceTO place = places.remove(i);
        place.placeType = PlaceTO.PlaceType.SAVED;
        for (PlaceListener listener : listeners.values()) {
            try {
                listener.onPlaceRemoved(i);
            } catch (Throwable err) {
                //NOP
            }
        }
    }
}
