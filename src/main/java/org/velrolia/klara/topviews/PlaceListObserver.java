package org.velrolia.klara.topviews;

import org.velrolia.klara.common.PlaceListener;

/**
 * Follows the changes of the place list; kind picks the view it updates. Kind 0 is My Places:
 * the card list follows each change and the empty state is refreshed.
 */
public final class PlaceListObserver implements PlaceListener {

    public final int kind;
    public final Object view;

    public PlaceListObserver(int kind, Object view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onPlaceAdded() {
        MyPlacesView placesView = (MyPlacesView) view;
        // PlaceList adds new places at the front.
        placesView.adapter.notifyItemInserted(0);
        placesView.updateEmptyState();
    }

    @Override
    public void onPlaceRemoved(int index) {
        MyPlacesView placesView = (MyPlacesView) view;
        placesView.adapter.notifyItemRemoved(index);
        placesView.updateEmptyState();
    }

    @Override
    public void onPlaceChanged(int index, int fields) {
        MyPlacesView placesView = (MyPlacesView) view;
        // A place added again moves from index to the front.
        placesView.adapter.notifyItemMoved(index, 0);
        placesView.adapter.notifyItemChanged(0);
    }

    /**
     * One observer per kind: the My Places view shown last replaces the one before it.
     */
    @Override
    public String getId() {
        return PlaceListObserver.class.getName() + kind;
    }
}
