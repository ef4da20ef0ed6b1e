/*
 * Base for top views that show one selected place. Its toolbar offers either add-to or remove-from
 * My Places, depending on the selected place's type, and tapping the toolbar opens place search.
 * Subclasses redraw their title through updatePlaceTitle whenever the menu or the forecast data is
 * refreshed. The selected place is read from app state each time and never stored here.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import java.util.Map;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.PlaceTO;

public abstract class PlaceRelatedView extends TopView {

    protected abstract void updatePlaceTitle();

    private MenuItem addToMyPlaces;
    private MenuItem removeFromMyPlaces;

    public PlaceRelatedView(Context context, AppContext appContext, TopViewListener listener) {
        super(context, appContext, listener, null);
    }

    public PlaceRelatedView(Context context, AppContext appContext, TopViewListener listener, Map<String, Object> params){
        super(context, appContext, listener, params);
    }

    /**
     * The menu items are looked up after super has inflated the menu; updateToolbarMenu
     * dereferences them, so it must not run before this.
     */
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        addToMyPlaces = toolbar.getMenu().findItem(R.id.toolbar_addToMyPlaces);
        removeFromMyPlaces = toolbar.getMenu().findItem(R.id.toolbar_removeFromMyPlaces);
        updateToolbarMenu();
        toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                topViewListener.openSearchPlaceActivity(true);
            }
        });
    }

    @Override
    public void updateToolbarMenu() {
        // Both items are hidden first, so with no selected place neither shows and the title is
        // left as it was.
        addToMyPlaces.setVisible(false);
        removeFromMyPlaces.setVisible(false);
        PlaceTO place = getAppContext().getAppState().getSelectedPlace();
        if (place != null) {
            if (place.placeType == PlaceTO.PlaceType.MYPLACE) {
                removeFromMyPlaces.setVisible(true);
            } else {
                addToMyPlaces.setVisible(true);
            }
            updatePlaceTitle();
            toolbar.invalidate();
        }
    }

    @Override
    public void forecastDataChanged() {
        super.forecastDataChanged();
        // updateToolbarMenu has already refreshed the title when a place is selected; this call
        // refreshes it in every case.
        updatePlaceTitle();
    }

    @Override
    protected int getToolbarMenuId() {
        return R.menu.toolbar;
    }

    protected String getPlaceTitleString() {
        PlaceTO place = getAppContext().getAppState().getSelectedPlace();
        if (place == null) {
            return "";
        } else {
            return place.name;
        }
    }
}
