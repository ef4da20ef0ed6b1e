/*
 * Top view listing the user's saved places, each row with a small forecast chart. Its toolbar menu
 * refreshes every saved place from the network and switches the chart type shared by all rows.
 * After its own items, each tap also goes to the base handler for the common actions. activity,
 * emptyView and adapter are read by these methods and must be assigned before they run.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.PlaceDetailRepository;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PlaceList;
import org.velrolia.klara.common.PlaceTO;

public final class MyPlacesView extends BaseTopView {

    public MainActivity activity;
    public RecyclerView recyclerView;
    public View emptyView;
    public PlaceListAdapter adapter;
    public MeteogramAdapter chartConfig;

    public MyPlacesView(Context context, AppContext appContext, TopViewHost topViewHost, HashMap hashMap) {
        super(context, appContext, topViewHost, hashMap);
    }

    @Override
    public int getViewId() {
        return R.id.ni_my_places;
    }

    @Override
    public int getLayout() {
        return R.layout.top_my_places2;
    }

    @Override
    public final void initViews() {
    }

    /**
     * Requires adapter to be set. The empty view shows only when there are no items.
     */
    public final void updateEmptyState() {
        int itemCount = this.adapter.getItemCount();
        View view = this.emptyView;
        if (itemCount > 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getToolbarMenuId() {
        return R.menu.toolbar_myplaces;
    }

    @Override
    public final boolean handleMenuItem(MenuItem menuItem) {
        // Refresh does nothing when no activity is attached.
        if (menuItem.getItemId() == R.id.refresh_my_places) {
            MainActivity activity = this.activity;
            if (activity != null) {
                PlaceList model = AppContext.getInstance().getModel();
                int i = 0;
                // The size is re-read under the model's lock on each pass, so places added or
                // removed during the loop change where it stops; the place itself is fetched
                // outside the lock.
                while (true) {
                    int svCount;
                    synchronized (model) {
                        svCount = model.places.size();
                    }
                    if (i >= svCount) {
                        break;
                    }
                    PlaceTO place = model.getPlace(i);
                    // Places with id 0 are skipped and get neither a request nor a selection.
                    if (place.id != 0) {
                        // Connectivity is checked again before each request, so losing the network
                        // partway through stops the loop at the next place.
                        NetworkInfo connectivityStatus = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        boolean isConnected = true;
                        if (connectivityStatus == null || !connectivityStatus.isConnectedOrConnecting()) {
                            isConnected = false;
                        }
                        if (!isConnected) {
                            View inflate = activity.getLayoutInflater().inflate(R.layout.image_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
                            ((ImageView) inflate.findViewById(R.id.image)).setImageResource(R.drawable.ic_cloud_off_white_24dp);
                            ((TextView) inflate.findViewById(R.id.text)).setText(R.string.no_connection_toast);
                            Toast toast = new Toast(activity.getApplicationContext());
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(inflate);
                            toast.show();
                            // The first failed check shows one custom toast and ends the loop;
                            // requests already sent for earlier places are not undone.
                            break;
                        }
                        // The request key embeds the place id, so each place gets its own key,
                        // e.g. id 42 gives REQUEST_CODE_MYPLACE-42.
                        PlaceDetailRepository.getInstance().requestPlace("REQUEST_CODE_MYPLACE-" + place.id, place);
                        activity.selectPlaceInList(place.id);
                    }
                    i++;
                }
            }
        } else if (menuItem.getItemId() == R.id.menu_chart_type_temp) {
            setChartType(ChartType.TEMP);
        } else if (menuItem.getItemId() == R.id.menu_chart_type_wind) {
            setChartType(ChartType.WIND);
        } else if (menuItem.getItemId() == R.id.menu_chart_type_clouds) {
            setChartType(ChartType.CLOUD);
        } else if (menuItem.getItemId() == R.id.menu_chart_type_bar) {
            setChartType(ChartType.EXT);
        }
        // Runs for every item, including those handled above; the base class ignores ids it
        // doesn't know and returns false, or true when there is no host.
        return super.handleMenuItem(menuItem);
    }

    /**
     * The type is stored in shared state rather than in this view, and notifying the adapter makes
     * every bound row rebind and draw with it.
     */
    public final void setChartType(ChartType chartType) {
        getAppContext().state.myPlacesChartType = chartType;
        this.adapter.notifyDataSetChanged();
    }
}
