package org.velrolia.klara.topviews;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceList;

/**
 * My Places cards: a swipe to either side removes the place from My Places. Cards cannot be
 * dragged.
 */
public final class PlaceSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final MyPlacesView view;

    public PlaceSwipeCallback(MyPlacesView view) {
        super(0, ItemTouchHelper.START | ItemTouchHelper.END);
        this.view = view;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        PlaceList model = AppContext.getInstance().getModel();
        // PlaceList tells its observers, which remove the card.
        synchronized (model) {
            if (position >= 0 && position < model.places.size()) {
                model.removePlace(position);
            }
        }
    }
}
