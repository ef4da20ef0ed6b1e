/*
 * Base for top views whose toolbar shows the selected place: it keeps one of the add and remove
 * menu items visible, depending on whether that place is already saved. setupToolbar must run
 * before updateActions or refresh, since it looks up the two items those calls toggle.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.view.MenuItem;

import java.util.HashMap;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;

public abstract class PlaceToolbarView extends BaseTopView {

    public MenuItem addMenuItem;
    public MenuItem removeMenuItem;

    public PlaceToolbarView(Context context, AppContext appContext, TopViewHost topViewHost, HashMap hashMap) {
        super(context, appContext, topViewHost, hashMap);
    }

    @Override
    public int getToolbarMenuId() {
        return R.menu.toolbar;
    }

    public abstract void onPlaceUpdated();

    public String getPlaceTitleString() {
        PlaceTO place = getAppContext().state.getSelectedPlace();
        // Returns an empty string when no place is selected.
        return place == null ? "" : place.name;
    }

    @Override
    public final void updateActions() {
        // Both items are hidden first, so with no selected place neither shows and onPlaceUpdated
        // is not called.
        this.addMenuItem.setVisible(false);
        this.removeMenuItem.setVisible(false);
        PlaceTO place = getAppContext().state.getSelectedPlace();
        if (place != null) {
            // A saved place offers removal; any other place type offers adding.
            if (place.placeType == PlaceTO.PlaceType.MYPLACE) {
                this.removeMenuItem.setVisible(true);
            } else {
                this.addMenuItem.setVisible(true);
            }
            onPlaceUpdated();
            this.toolbar.invalidate();
        }
    }

    @Override
    public final void setupToolbar() {
        super.setupToolbar();
        this.addMenuItem = this.toolbar.getMenu().findItem(R.id.toolbar_addToMyPlaces);
        this.removeMenuItem = this.toolbar.getMenu().findItem(R.id.toolbar_removeFromMyPlaces);
        updateActions();
        this.toolbar.setOnClickListener(new androidx.appcompat.app.a(15, this));
    }
}
