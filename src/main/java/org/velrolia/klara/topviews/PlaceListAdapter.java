package org.velrolia.klara.topviews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.velrolia.klara.BaseViewHolder;
import org.velrolia.klara.NewLocationActivity;
import org.velrolia.klara.PlaceDetailRepository;
import org.velrolia.klara.R;
import org.velrolia.klara.SearchAbroadViewHolder;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.PlaceList;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.view.MeteogramInput;

/**
 * List adapter of two screens. Built with NewLocationActivity it shows the search results in
 * items, where the activity's forceSearchAbroad entry is drawn as the "search abroad" button. Built
 * with MyPlacesView it shows the places of placeList as forecast cards.
 */
public final class PlaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final NewLocationActivity activity;
    public final List<PlaceTO> items;
    public final MyPlacesView myPlacesView;
    public final PlaceList placeList;

    public PlaceListAdapter(NewLocationActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.myPlacesView = null;
        this.placeList = null;
    }

    public PlaceListAdapter(MyPlacesView myPlacesView, PlaceList placeList) {
        this.activity = null;
        this.items = null;
        this.myPlacesView = myPlacesView;
        this.placeList = placeList;
    }

    @Override
    public int getItemCount() {
        if (placeList != null) {
            synchronized (placeList) {
                return placeList.places.size();
            }
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (placeList != null) {
            // All cards use the chart layout of the chart type chosen for My Places.
            return AppContext.getInstance().state.myPlacesChartType.getSmallLayout();
        }
        return items.get(position) == activity.forceSearchAbroad ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (placeList != null) {
            View view = inflater.inflate(R.layout.myplaces_list_item, parent, false);
            ViewStub chartStub = view.findViewById(R.id.mpl_chart_stub);
            chartStub.setLayoutResource(viewType);
            chartStub.inflate();
            return new PlaceViewHolder(myPlacesView, view);
        }
        if (viewType == 1) {
            return new SearchAbroadViewHolder(activity, inflater.inflate(R.layout.new_location_search_abroad, parent, false));
        }
        return new org.velrolia.klara.PlaceViewHolder(activity, inflater.inflate(R.layout.new_location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (placeList == null) {
            ((BaseViewHolder) holder).bind(items.get(position));
            return;
        }
        PlaceViewHolder card = (PlaceViewHolder) holder;
        PlaceTO place = placeList.getPlace(position);
        card.place = place;
        card.placeNameView.setText(place.name);
        // The refresh runs under "REQUEST_CODE_MYPLACE-<id>"; its progress shows while it runs.
        if (PlaceDetailRepository.getInstance().subscriptions.containsKey("REQUEST_CODE_MYPLACE-" + place.id)) {
            card.progressView.setVisibility(View.VISIBLE);
            card.progressView.setImageResource(R.drawable.loading);
        } else {
            card.progressView.setVisibility(View.GONE);
        }
        ForecastData data = place.id > 0 ? ForecastCache.getInstance().getForecast(place.id) : null;
        if (data != null) {
            card.chartView.setVisibility(View.VISIBLE);
            card.chartView.setChartData(new MeteogramInput(data, myPlacesView.chartConfig, place.getTimezone()));
        } else {
            card.chartView.setVisibility(View.GONE);
        }
    }
}
