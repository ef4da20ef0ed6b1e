package org.velrolia.klara;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j0;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.CommandQueue;
import org.velrolia.klara.common.DeletePlaceCommand;
import org.velrolia.klara.common.PlaceTO;

/**
 * Swipe callback for the results list. Only SAVED places can be deleted by swiping; every other
 * place type stays in the list.
 */
public final class SwipeToDeleteCallback extends
        androidx.recyclerview.widget.v {

    public final NewLocationActivity activity;

    public SwipeToDeleteCallback(final NewLocationActivity activity) {
        super(0);
        this.activity = activity;
    }



    // Called when an item has been swiped away
    @Override
    public final void g(@NonNull j0 viewHolder) {
        int position = viewHolder.c();
        PlaceTO place = getPlace(viewHolder);
        // A position outside the list gives a null place, and then nothing is removed or notified.
        if (place == null) {
            return;
        }
        if (place.placeType == PlaceTO.PlaceType.SAVED) {
            CommandQueue repository = AppContext.getInstance().repository;
            // Only a positive id gets a DeletePlaceCommand. A SAVED place with id 0 or below is
            // still removed from the list, but no command is queued.
            if (place.id > 0L) {
                place.delFlag = true;
                repository.submit(new DeletePlaceCommand(place, 0));
            }
            // The list entry is removed before the removal is notified, so both use the same
            // position.
            activity.resultsAdapter.places.remove(position);
            activity.resultsAdapter.notifier.notifyRemoved(position, 1);
        } else {
            // Non-saved places are never removed; their row is only notified as changed.
            activity.resultsAdapter.notifier.notifyChanged(position, 1, null);
        }
    }

    public final PlaceTO getPlace(j0 viewHolder) {
        if (viewHolder.c() >= 0 && viewHolder.c() < activity.resultsAdapter.places.size()) {
            return activity.resultsAdapter.places.get(viewHolder.c());
        }
        return null;
    }


    // Items cannot be moved
    @Override
    public final boolean f(@NonNull final j0 viewHolder, @NonNull j0 target) {
        return false;
    }


    // Only saved places follow the swipe; others barely move
    @Override
    public final void e(@NonNull final Canvas c, @NonNull final RecyclerView recyclerView, @NonNull final j0 viewHolder,
                            final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        PlaceTO place = getPlace(viewHolder);
        float posX = dX;
        if (place != null && place.placeType != PlaceTO.PlaceType.SAVED) {
            // For example, a 500 px drag becomes 10 px. A null place keeps the full dX.
            posX = dX*0.02f;
        }
        super.e(c, recyclerView, viewHolder, posX, dY, actionState, isCurrentlyActive);

    }
}
