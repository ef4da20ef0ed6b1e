/*
 * Keeps the ordered list of favourite places in memory, newest first, and tells registered
 * listeners the positions affected by each add, remove or move. Mutating methods are synchronized
 * on the holder and call the listeners while they still hold that lock; a listener that throws is
 * logged and the others still run. Removing a place sets its placeType to SAVED, and adding a new
 * one sets it to MYPLACE and clears delFlag, so the holder also changes the PlaceTO objects it
 * receives.
 */
package org.velrolia.klara.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class FavoritesHolder {

    private static final MLogger logger = MLog.getInstance(DbHelper.class);

    /**
     * A LinkedList, so addFirst can put a place at the front.
     */
    private LinkedList<PlaceTO> data;
    /**
     * Keyed by listener id, so adding a listener whose id is already present replaces the earlier
     * one.
     */
    private Map<String, ChangeListener> listenerMap;

    public FavoritesHolder(List<PlaceTO> places) {
        this.data = new LinkedList<>();
        this.listenerMap = new HashMap<>();
        this.data.addAll(places);
    }

    public synchronized int size() {
        return data.size();
    }

    public synchronized PlaceTO get(int index) {
        return data.get(index);
    }

    /**
     * Does nothing when no stored place has the same id.
     */
    public synchronized void remove(PlaceTO place) {
        Integer index = this.getIndexOfItem(place.id);
        if (index != null) {
            this.remove(index.intValue());
        }
    }

    /**
     * The index must be in range; listeners receive the position the place had before removal.
     */
    public synchronized void remove(int index) {
        PlaceTO place = data.remove(index);
        place.placeType = PlaceTO.PlaceType.SAVED;
        this.invokeListenerRemoved(index);
    }

    /**
     * A place whose id is already present is moved to the front instead of added again. The new
     * object replaces the stored one without having its type or flag reset. Example: ids [5, 7,
     * 9], adding 9 gives [9, 5, 7] and dataReordered(2, 0).
     */
    public synchronized void add(PlaceTO place) {
        Integer index = this.getIndexOfItem(place.id);
        if (index == null) {
            place.placeType = PlaceTO.PlaceType.MYPLACE;
            place.delFlag = false;
            data.addFirst(place);
            this.invokeListenerAdd(0);
        } else {
            data.remove(index.intValue());
            data.addFirst(place);
            this.invokeReorderedListener(index.intValue(), 0);
        }
    }

    private void invokeListenerAdd(int index) {
        for (ChangeListener listener : listenerMap.values()) {
            try {
                listener.dataAdded(index);
            } catch (Throwable e) {
                logger.error("Error invoking favorites holder listener", e);
            }
        }
    }

    private void invokeListenerRemoved(int index) {
        for (ChangeListener listener : listenerMap.values()) {
            try {
                listener.dataRemoved(index);
            } catch (Throwable e) {
                logger.error("Error invoking favorites holder listener", e);
            }
        }
    }

    private void invokeReorderedListener(int fromPosition, int toPosition) {
        for (ChangeListener listener : listenerMap.values()) {
            try {
                listener.dataReordered(fromPosition, toPosition);
            } catch (Throwable e) {
                logger.error("Error invoking favorites holder listener", e);
            }
        }
    }

    public synchronized void addListener(ChangeListener listener) {
        listenerMap.put(listener.getId(), listener);
    }

    /**
     * Moves one item by repeated adjacent swaps, shifting the items in between; for example [A, B,
     * C, D] from 0 to 2 gives [B, C, A, D].
     */
    public synchronized void swap(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        invokeReorderedListener(fromPosition, toPosition);
    }

    /**
     * A linear scan that returns the position of the first place with that id, or null when there
     * is none.
     */
    public Integer getIndexOfItem(long id) {
        synchronized (this) {
            int index = 0;
            for (PlaceTO placeTO : this.data) {
                if (placeTO.id == id) {
                    return index;
                }
                index++;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so callers can iterate it while the holder keeps changing.
     */
    public synchronized List<PlaceTO> asList() {
        return new ArrayList<PlaceTO>(data);
    }

    /**
     * getId supplies the key used for the listener map.
     */
    public interface ChangeListener {
        void dataAdded(int position);
        void dataRemoved(int position);
        void dataReordered(int fromPosition, int toPosition);
        String getId();
    }

}
