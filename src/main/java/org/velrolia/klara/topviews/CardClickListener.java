/*
 * Click handler for a saved-place row: the card itself uses mode 0 and the long-term icon any
 * other mode, and each opens the row's current place after the default animation delay.
 */
package org.velrolia.klara.topviews;

import android.os.Handler;
import android.view.View;

import org.velrolia.klara.R;
import org.velrolia.klara.common.PlaceTO;

public final class CardClickListener implements View.OnClickListener {

    public final int mode;
    public final PlaceViewHolder holder;

    public CardClickListener(PlaceViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The mode maps onto the OpenPlaceRunnable argument in reverse: mode 0 passes 1, and any
        // other mode passes 0.
        switch (mode) {
            case 0:{
                PlaceViewHolder placeHolder = this.holder;
                MyPlacesView view = placeHolder.myPlacesView;
                PlaceTO place = placeHolder.place;
                if (view.activity != null) {
                    // The delay lets the click animation play before the place opens, and the
                    // Handler posts to the clicking thread's looper; nothing happens when the list
                    // view has no activity.
                    new Handler().postDelayed(new OpenPlaceRunnable(view, place, 1), view.getResources().getInteger(R.integer.default_anim_delay));
                    return;
                } else {
                    return;
                }
            }
            default: {
                PlaceViewHolder placeHolder = this.holder;
                MyPlacesView view = placeHolder.myPlacesView;
                PlaceTO place = placeHolder.place;
                if (view.activity != null) {
                    new Handler().postDelayed(new OpenPlaceRunnable(view, place, 0), view.getResources().getInteger(R.integer.default_anim_delay));
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
