/*
 * Abstract base for full-screen top-level views. Each subclass supplies a layout, a view id and
 * its own view setup, and the constructor inflates the layout, runs that setup and assigns the id,
 * in that order. setupToolbar wires the inflated toolbar to listeners and to a menu the subclass
 * chooses, and menu taps reach handleMenuItem. That method forwards the shared actions to the
 * hosting MainActivity and to the shared AppContext model. refresh and updateActions let
 * subclasses recompute their menu state after the selected place or the saved list changes.
 */
package org.velrolia.klara.topviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.NewLocationActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceList;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.klara.common.StyleUtil;

public abstract class BaseTopView extends FrameLayout {

    public final AppContext appContext;
    public final TopViewHost listener;
    public final HashMap extras;
    public Toolbar toolbar;

    /**
     * getLayout and initViews are called from here, before any subclass field initializers run, so
     * overrides must not rely on their own initialized fields; getLayout also runs before extras
     * is assigned.
     */
    public BaseTopView(Context context, AppContext appContext, TopViewHost topViewHost, HashMap extras) {
        super(context);
        this.appContext = appContext;
        this.listener = topViewHost;
        int layoutId = getLayout();
        this.extras = extras;
        addView(inflate(context, layoutId, null));
        initViews();
        setId(getViewId());
    }

    public abstract void initViews();

    public abstract int getLayout();

    public abstract int getViewId();

    /**
     * Zero means the subclass has no menu of its own; setupToolbar passes the value straight to
     * inflateMenu.
     */
    public int getToolbarMenuId() {
        return 0;
    }

    /**
     * Expects the inflated layout to contain a view with id toolbar, because every following line
     * dereferences it.
     */
    public void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        this.toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a(16, this));
        this.toolbar.setOnMenuItemClickListener(new io.reactivex.internal.functions.a(20, this));
        this.toolbar.inflateMenu(getToolbarMenuId());
        StyleUtil.colorizeToolbarIcons(this.toolbar);
    }

    public AppContext getAppContext() {
        return this.appContext;
    }

    public void refresh() {
        updateActions();
    }

    public void updateActions() {
    }

    /**
     * Returns true without acting when there is no host; otherwise the host must be a
     * MainActivity, and both handled and unmatched items return false.
     */
    public boolean handleMenuItem(MenuItem menuItem) {
        TopViewHost host = this.listener;
        if (host == null) {
            return true;
        }
        MainActivity mainActivity = (MainActivity) host;
        if (menuItem.getItemId() == R.id.add_item) {
            // Request code 2 marks the new-location result when it comes back to the activity.
            mainActivity.startActivityForResult(new Intent(mainActivity, NewLocationActivity.class), 2);
        } else if (menuItem.getItemId() == R.id.search_item) {
            mainActivity.openNewLocation();
        } else if (menuItem.getItemId() == R.id.toolbar_addToMyPlaces) {
            // After the selected place is saved, the current top view recomputes its actions so
            // the add item can give way to the remove item.
            AppContext.getInstance().getModel().addPlace(AppContext.getInstance().state.getSelectedPlace());
            BaseTopView currentView = mainActivity.currentTopView;
            if (currentView != null) {
                currentView.updateActions();
            }
        } else if (menuItem.getItemId() == R.id.toolbar_removeFromMyPlaces) {
            PlaceList model = AppContext.getInstance().getModel();
            PlaceTO place = AppContext.getInstance().state.getSelectedPlace();
            // Lookup and removal happen under the model's lock so the index can't go stale between
            // them; a null index means the place isn't saved, and nothing is removed.
            synchronized (model) {
                Integer indexOfPlace = model.indexOfPlace(place.id);
                if (indexOfPlace != null) {
                    model.removePlace(indexOfPlace);
                }
            }
            BaseTopView currentView = mainActivity.currentTopView;
            if (currentView != null) {
                currentView.updateActions();
            }
        } else if (menuItem.getItemId() == R.id.toolbar_actualLocation) {
            mainActivity.requestPermissions();
        } else if (menuItem.getItemId() == R.id.toolbar_refresh_forecst) {
            mainActivity.loadForecast(true);
        }
        return false;
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }
}
