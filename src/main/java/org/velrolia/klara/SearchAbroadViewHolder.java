/*
 * Holder for the row with the search-abroad button; bind ignores the place and only attaches a
 * click listener built from this holder.
 */
package org.velrolia.klara;

import android.view.View;
import android.widget.Button;

import org.velrolia.klara.common.PlaceTO;

public final class SearchAbroadViewHolder extends BaseViewHolder {

    public final NewLocationActivity activity;

    public final Button searchButton;
    public SearchAbroadViewHolder(NewLocationActivity activity, final View view) {
        super(view);
        this.activity = activity;
        this.searchButton = view.findViewById(R.id.btnSearchAbroad);

    }

    @Override
    public final void bind(final PlaceTO place) {
        // The place argument is not used here.
        searchButton.setOnClickListener(new androidx.appcompat.app.a(8, this));
    }


}
