/*
 * Handles horizontal swipes on the activity's results list. A swiped saved place is marked
 * deleted, queued for removal in the repository when it has a stored id, and dropped from the
 * adapter; other places are redrawn where they were. Dragging is disabled, and non-saved rows move
 * only slightly under the finger.
 */
package org.velrolia.klara;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.CommandQueue;
import org.velrolia.klara.common.DeletePlaceCommand;
import org.velrolia.klara.common.PlaceTO;

public final class SwipeToDeleteCallback extends
        ItemTouchHelper.SimpleCallback {

    public final NewLocationActivity activity;

    public SwipeToDeleteCallback(final NewLocationActivity activity) {
        // No drag directions (0) and both swipe directions.
        super(0, ItemTouchHelper.START | ItemTouchHelper.END);
        this.activity = activity;
    }



    // Called when an item has been swiped away
    @Override
    public final void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Read before the removal below; it indexes the adapter's item list directly.
        int position = viewHolder.getAdapterPosition();
        PlaceTO place = getPlace(viewHolder);
        if (place == null) {
            return;
        }
        if (place.placeType == PlaceTO.PlaceType.SAVED) {
            CommandQueue repository = AppContext.getInstance().repository;
            // Ids of 0 or below get no delete command, but the row is still removed from the list.
            if (place.id > 0L) {
                place.delFlag = true;
                repository.submit(new DeletePlaceCommand(place, 0));
            }
            activity.resultsAdapter.items.remove(position);
            activity.resultsAdapter.notifyItemRangeRemoved(position, 1);
        } else {
            // Rebinding the unchanged row brings it back after a swipe on a place that can't be
            // deleted.
            activity.resultsAdapter.notifyItemRangeChanged(position, 1, null);
        }
    }

    public final PlaceTO getPlace(RecyclerView.ViewHolder viewHolder) {
        // The adapter position is -1 when the holder has no position, so this bounds check returns
        // null instead of throwing.
        if (viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < activity.resultsAdapter.items.size()) {
            return activity.resultsAdapter.items.get(viewHolder.getAdapterPosition());
        }
        return null;
    }


    // Items cannot be moved
    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }


    // Only saved places follow the swipe; others barely move
    @Override
    public final void onChildDraw(@NonNull final Canvas c, @NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder,
                            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        PlaceTO place = getPlace(viewHolder);
        float posX = dX;
        if (place != null && place.placeType != PlaceTO.PlaceType.SAVED) {
            // E.g. a 300 px drag moves a non-saved row only 6 px.
            posX = dX*0.02f;
        }
        super.onChildDraw(c, recyclerView, viewHolder, posX, dY, actionState, isCurrentlyActive);

    }
}
