/*
 * Holds the widgets of one saved-place row and attaches click listeners that open the row's place.
 * The card uses mode 0 and the long-term icon mode 1; the long-term icon is not kept in a field.
 */
package org.velrolia.klara.topviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.velrolia.klara.R;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.view.NewChartView;

public final class PlaceViewHolder extends RecyclerView.ViewHolder {
    public PlaceViewHolder(final MyPlacesView myPlacesView, View itemView) {
        super(itemView);
        this.myPlacesView = myPlacesView;
        CardView cardView = itemView.findViewById(R.id.mpl_card_view);
        TextView textView = itemView.findViewById(R.id.mpl_place_name);
        this.placeNameView = textView;
        ImageView imageView = itemView.findViewById(R.id.mpl_progress);
        this.progressView = imageView;
        ImageView goLongTermImageView = itemView.findViewById(R.id.mpl_go_long_term);
        NewChartView chart = itemView.findViewById(R.id.mpl_chart);
        this.chartView = chart;
        cardView.setOnClickListener(new CardClickListener(this, 0));
        goLongTermImageView.setOnClickListener(new CardClickListener(this, 1));
    }
    /**
     * Set when the row is bound; the click listeners read it at click time, so it must match the
     * row currently shown.
     */
    public PlaceTO place;
    public final TextView placeNameView;
    public final ImageView progressView;
    public final NewChartView chartView;
    public final MyPlacesView myPlacesView;
}
