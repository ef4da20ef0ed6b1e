package org.velrolia.klara.topviews;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.PlaceTO;

/**
 * Opens a My Places card: mode 1 shows the place's detailed forecast, mode 0 its long-term
 * forecast.
 */
public final class OpenPlaceRunnable implements Runnable {

    public final MyPlacesView view;
    public final PlaceTO place;
    public final int mode;

    public OpenPlaceRunnable(MyPlacesView view, PlaceTO place, int mode) {
        this.view = view;
        this.place = place;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainActivity activity = view.activity;
        activity.selectPlace(place);
        activity.navigateTo(mode == 1 ? R.id.ni_detailed_fc : R.id.ni_long_term_fc, true, null, true);
    }
}
