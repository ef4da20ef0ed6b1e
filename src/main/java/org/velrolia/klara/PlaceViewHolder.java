/*
 * Fills one search-result row from a place: the name with its matched parts in bold, an optional
 * area subtitle, an icon chosen by place type, and a click listener tied to the place. The owning
 * activity is kept so that bind can compare the place with the activity's current location.
 */
package org.velrolia.klara;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.velrolia.klara.common.PlaceTO;

public final class PlaceViewHolder extends BaseViewHolder {


    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final NewLocationActivity activity;

    public PlaceViewHolder(NewLocationActivity activity, final View view) {
        super(view);
        this.activity = activity;
        this.titleView = view.findViewById(R.id.text1);
        this.subtitleView = view.findViewById(R.id.text2);
        this.iconView = view.findViewById(R.id.new_place_icon);
    }



    @Override
    public final void bind(final PlaceTO place) {
        List<PlaceTO.SubstringTO> substring = place.matchedSubstrings;
        if (substring == null || substring.isEmpty()) {
            titleView.setText(place.name);
        } else {

            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            SpannableStringBuilder title = new SpannableStringBuilder(place.name);
            for (PlaceTO.SubstringTO s : substring) {
                // Stops at the first range that runs past the name, so any later ranges are
                // dropped too; e.g. for "Berlin" (length 6), idx 4 with length 5 gives 9 > 6 and
                // ends the loop.
                if (s.idx + s.length > place.name.length()) {
                    break;
                }
                title.setSpan(bold, s.idx, s.idx + s.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            titleView.setText(title);
        }

        String area = place.areaName;
        if (area == null || area.isEmpty()) {
            // GONE rather than INVISIBLE collapses the row when there is no area, and the text is
            // cleared so a reused holder shows nothing from an earlier place.
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText(null);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(place.areaName);
        }


        // Set on every bind because a holder can be reused for another place.
        iconView.setVisibility(View.VISIBLE);
        if (place.placeType == PlaceTO.PlaceType.SAVED) {
            iconView.setImageResource(R.drawable.ic_history_white_24dp);
        } else if (place.placeType == PlaceTO.PlaceType.MYPLACE) {
            iconView.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else if (place == activity.actualLocation) {
            iconView.setImageResource(R.drawable.ic_my_location_white_24dp);
        } else  {
            iconView.setImageResource(R.drawable.ic_public_white_24dp);
        }



        itemView.setOnClickListener(new com.obrazo.sdk.youtube.ui.c(this, 1, place));
    }

}
