package org.velrolia.klara.common;

/**
 * Every change that PlaceList reports, whether an add, a removal or a move, calls
 * AppContext.refreshPlaces, which saves the whole list. The indices passed in are ignored.
 */
public final class PlaceModelListener implements PlaceListener {
    public final AppContext appContext;

    public PlaceModelListener(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public final void onPlaceAdded() {
        this.appContext.refreshPlaces();
    }

    @Override
    public final void onPlaceRemoved(int idx) {
        this.appContext.refreshPlaces();
    }

    @Override
    public final void onPlaceChanged(int idxFrom, int idxTo) {
        this.appContext.refreshPlaces();
    }

    @Override
    public final String getId() {
        // Every instance returns the same string, "class org.velrolia.klara.common.AppContext".
        return AppContext.class.toString();
    }

}
