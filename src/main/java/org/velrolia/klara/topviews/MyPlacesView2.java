/*
 * Shows the user's saved places as a vertical list of cards. Each card has the place name, a
 * progress or error icon for its forecast request, and a small chart of any cached forecast. The
 * FavoritesHolder passed in is the one list behind the cards: swipes remove from it, long-press
 * drags swap entries in it, and its change callbacks drive both the adapter's notify calls and the
 * empty-state view. The chart type picked in the toolbar menu is kept in app state and also serves
 * as the item view type, so changing it makes the list inflate new cards with the new chart
 * layout.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.os.Handler;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import org.velrolia.klara.ForecastService;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.FavoritesHolder;
import org.velrolia.klara.common.ForecastData;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.TermType;
import org.velrolia.klara.common.UnitConverter;
import org.velrolia.klara.view.NewChartView;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class MyPlacesView2 extends TopView {
    private static final MLogger logger = MLog.getInstance(MyPlacesView2.class);
    /**
     * Same object the base class holds as topViewListener, typed as MyPlacesListener so the place
     * callbacks need no cast; it may be null, and every use checks for that.
     */
    MyPlacesListener listener;
    PlaceAdapter cardListAdapter;
    RecyclerView cardList;
    View nodata;
    /**
     * Built once from app state and shared by every chart the adapter binds.
     */
    UnitConverter uc;

    public MyPlacesView2(Context context, AppContext appContext, MyPlacesListener listener, FavoritesHolder places) {
        super(context, appContext, listener, null);
        this.listener = listener;
        // The adapter registers its own listener on places here, before this view registers its
        // listener further down.
        this.cardListAdapter = new PlaceAdapter(places);
        uc = new UnitConverter(appContext.getAppState());
        // Must run after the super constructor has inflated the layout, because it looks the
        // toolbar up in it; toolbar is null until then, so setTitle has to follow this call.
        setupToolbar();
        toolbar.setTitle(R.string.ni_my_places);
        cardList = (RecyclerView) findViewById(R.id.cardList);
        cardList.setHasFixedSize(true);

        // Returning 1 asks the layout manager to lay out one extra pixel beyond the visible area.
        final LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 1;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        cardList.setLayoutManager(llm);
        cardList.setAdapter(cardListAdapter);
        // Connects swipe and drag gestures on the list to the adapter through
        // NewItemTouchcallback.
        ItemTouchHelper.Callback callback =
                new NewItemTouchcallback();
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(cardList);

        nodata = findViewById(R.id.nodata);

        ImageView heart = (ImageView) findViewById(R.id.heart);
        heart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addNewPlace();
                }
            }
        });

        // Sets the empty-state view for the initial contents; after that only the remove and add
        // callbacks refresh it, since a reorder cannot change the count.
        updateNodataState();
        places.addListener(new FavoritesHolder.ChangeListener() {
            @Override
            public void dataRemoved(int position) {
                updateNodataState();
            }

            @Override
            public void dataAdded(int position) {
                updateNodataState();
                // The position argument is ignored; the list always scrolls back to the top after
                // an add.
                cardList.smoothScrollToPosition(0);
            }

            @Override
            public void dataReordered(int from, int to) {

            }

            @Override
            public String getId() {
                return MyPlacesView2.class.toString();
            }
        });
    }

    /**
     * The nodata view shows only when the adapter has zero cards, for example after the last place
     * is swiped away.
     */
    private void updateNodataState() {
        if (cardListAdapter.getItemCount() > 0) {
            nodata.setVisibility(GONE);
        } else {
            nodata.setVisibility(VISIBLE);
        }
    }

    /**
     * The adapter redraws only the card whose place has this id and does nothing when the id is
     * not in the list.
     */
    public void notifyForecastChangedForPlace(long placeId) {
        cardListAdapter.notifyForecastChangedForPlace(placeId);
    }

    /**
     * Navigation is posted on a Handler for the calling thread's looper and runs after
     * default_anim_delay milliseconds; item is the holder's bound place, cast to PlaceTO. Nothing
     * is posted when there is no listener.
     */
    public void longTermClicked(final Object item) {
        if (listener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.navigateToLongTerm((PlaceTO) item);
                }
            }, getResources().getInteger(R.integer.default_anim_delay));
        }
    }

    /**
     * Same delayed pattern as longTermClicked, but it opens the detailed view.
     */
    public void detailedClicked(final Object item) {
        if (listener != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.navigateToDetailed((PlaceTO) item);
                }
            }, getResources().getInteger(R.integer.default_anim_delay));
        }
    }

    @Override
    public int getLayout() {
        return R.layout.top_my_places2;
    }

    @Override
    protected int getToolbarMenuId() {
        return R.menu.toolbar_myplaces;
    }

    @Override
    protected int getViewId() {
        return R.id.ni_my_places;
    }

    /**
     * Runs from the TopView constructor, before this class's constructor body has assigned any
     * field.
     */
    @Override
    public void initSectionView()
    {

    }

    /**
     * The four chart-type items only store the new type and redraw, and the refresh item asks the
     * listener to reload every place. Every item, these included, then goes to super, which
     * forwards it to the TopViewListener and returns its result.
     */
    @Override
    protected boolean onTopViewMenuItemClicked(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_chart_type_clouds:
                changeChartType(ChartType.CLOUD);
                break;
            case R.id.menu_chart_type_wind:
                changeChartType(ChartType.WIND);
                break;
            case R.id.menu_chart_type_temp:
                changeChartType(ChartType.TEMP);
                break;
            case R.id.menu_chart_type_bar:
                changeChartType(ChartType.EXT);
                break;
            case R.id.refresh_my_places:
                if (listener != null){
                    listener.refreshAllMyPlaces();
                }
        }
        return super.onTopViewMenuItemClicked(item);
    }

    /**
     * getItemViewType and onCreateViewHolder read the stored type back. notifyDataSetChanged
     * rebinds every card, and because the view type has changed, holders carrying the old chart
     * layout are not reused for the new type.
     */
    private void changeChartType(ChartType type) {
        logger.debug("Change chart type called");
        getAppContext().getAppState().myPlacesChartType = type;
        cardListAdapter.notifyDataSetChanged();
    }

    /**
     * Place actions the host provides, on top of the generic TopViewListener callbacks the base
     * class uses.
     */
    public interface MyPlacesListener extends TopViewListener {
        void navigateToDetailed(PlaceTO place);

        void navigateToLongTerm(PlaceTO place);

        void addNewPlace();

        void refreshAllMyPlaces();
    }

    /**
     * Both click listeners read item when the click happens, so rebinding the holder to another
     * place redirects taps without new listeners; item is null until the first bind.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder {

        protected CardView cv;
        protected TextView name;
        protected ImageView progress;
        protected ImageView btnLongTerm;
        protected PlaceTO item;
        protected int pos;
        NewChartView chartView;


        public PlaceViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.mpl_card_view);
            name = (TextView) itemView.findViewById(R.id.mpl_place_name);
            progress = (ImageView) itemView.findViewById(R.id.mpl_progress);
            btnLongTerm = (ImageView) itemView.findViewById(R.id.mpl_go_long_term);
            chartView = (NewChartView) itemView.findViewById(R.id.mpl_chart);
            cv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailedClicked(item);
                }
            });
            btnLongTerm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    longTermClicked(item);
                }

            });
        }

    }

    /**
     * Reads straight from the FavoritesHolder, so every position is an index into the holder's
     * current order.
     */
    public class PlaceAdapter extends RecyclerView.Adapter<PlaceViewHolder> {

        private FavoritesHolder places;

        public PlaceAdapter(FavoritesHolder places) {
            // Stable ids come from PlaceTO.id through getItemId, which lets the RecyclerView track
            // cards across the moves and removals reported below.
            this.setHasStableIds(true);
            this.places = places;
            // Turns each holder change into the matching notify call with the same positions;
            // without it the list would not redraw after swipes, drags or outside edits.
            places.addListener(new FavoritesHolder.ChangeListener() {
                @Override
                public void dataRemoved(int position) {
                    notifyItemRemoved(position);
                }

                @Override
                public void dataAdded(int position) {
                    notifyItemInserted(position);
                }

                @Override
                public void dataReordered(int from, int to) {
                    notifyItemMoved(from, to);
                }

                @Override
                public String getId() {
                    return PlaceAdapter.class.toString();
                }
            });
        }

        @Override
        public int getItemCount() {
            return places == null ? 0 : places.size();
        }

        @Override
        public long getItemId(int i) {
            return places.get(i).id;
        }

        @Override
        public void onBindViewHolder(PlaceViewHolder placeViewHolder, int i) {
            PlaceTO place = places.get(i);
            placeViewHolder.name.setText(place.name);

            placeViewHolder.item = place;
            placeViewHolder.pos = i;
            // For example, place id 42 gives "REQUEST_CODE_MYPLACE-42"; this key has to match the
            // one ForecastService tracks for that place's request.
            String request_id = "REQUEST_CODE_MYPLACE-" + place.id;
            boolean isRunning = ForecastService.getInstance().isRunningRequest(request_id);
            boolean isFailure = ForecastService.getInstance().isFailedRequest(request_id);
            ForecastData data = null;
            // Only positive ids are looked up in the forecast cache; any other id leaves data
            // null, which hides the chart below.
            if (place.id > 0) {
                data = getAppContext().getForecastCache().get(place.id);
            }
            // Running beats failed: if both flags are true the loading icon shows, and if neither
            // is true the icon is hidden.
            if (isRunning) {
                placeViewHolder.progress.setVisibility(VISIBLE);
                placeViewHolder.progress.setImageResource(R.drawable.loading);
            } else if (isFailure) {
                placeViewHolder.progress.setVisibility(VISIBLE);
                placeViewHolder.progress.setImageResource(R.drawable.loading_err);
            } else {
                placeViewHolder.progress.setVisibility(GONE);
            }
            // The chart draws the cached forecast as short term, in the place's timezone and
            // location, with units from uc.
            if (data != null) {
                placeViewHolder.chartView.setVisibility(VISIBLE);
                placeViewHolder.chartView.setChartData(new NewChartView.ChartData(data, uc, place.getTimezone(), place.location, TermType.shortTerm));
            } else {
                placeViewHolder.chartView.setVisibility(GONE);
            }
        }

        @Override
        public PlaceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The viewType argument is ignored and the current chart type is read directly; for
            // every position it equals what getItemViewType returned.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myplaces_list_item, viewGroup, false);
            // The stub is swapped for the chart type's small layout before the holder is built,
            // because the holder's constructor looks the chart view up by id.
            ViewStub chartStub = (ViewStub) v.findViewById(R.id.mpl_chart_stub);
            chartStub.setLayoutResource(getAppContext().getAppState().myPlacesChartType.getSmallLayout());
            chartStub.inflate();
            logger.debug("Inflated my places view with chart: "
                    + getAppContext().getAppState().myPlacesChartType);
            PlaceViewHolder pvh = new PlaceViewHolder(v);
            return pvh;
        }

        @Override
        public int getItemViewType(int position) {
            // The chart layout's resource id is the view type, so all cards share one type until
            // the chart type changes.
            return getAppContext().getAppState().myPlacesChartType.getSmallLayout();
        }

        /**
         * Only removes the entry from the holder; the holder's callbacks then run
         * notifyItemRemoved and the empty-state check.
         */
        public void onItemDismiss(int position) {
            places.remove(position);
        }

        /**
         * Swaps the two entries; for neighbours such as 1 and 2 a swap is the same as moving one
         * past the other. Returning true tells ItemTouchHelper the move was accepted.
         */
        public boolean onItemMove(int fromPosition, int toPosition) {
            places.swap(fromPosition, toPosition);
            return true;
        }

        /**
         * getIndexOfItem gives null when no place in the list has this id, and then nothing is
         * redrawn.
         */
        public void notifyForecastChangedForPlace(long place_id) {
            Integer index = places.getIndexOfItem(place_id);
            if (index != null) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Cards can be dragged up and down; a swipe toward either the start or the end removes the
     * card, and the swipe direction is not checked.
     */
    class NewItemTouchcallback extends ItemTouchHelper.SimpleCallback {
        public NewItemTouchcallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // Positions are read from the two holders at move time, so they already include
            // earlier swaps from the same drag.
            return cardListAdapter.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            cardListAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * A drag starts on a long press anywhere on the card.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }
}
