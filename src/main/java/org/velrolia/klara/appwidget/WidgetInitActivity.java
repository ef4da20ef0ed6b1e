/*
 * Setup screen shown when a widget is added. It reuses its parent activity's location picker and,
 * once a place is picked, stores that place in the widget's config, reports success for the widget
 * id and queues an immediate refresh. Subclasses change only the widget type given to new configs.
 */
package org.velrolia.klara.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.V;

import org.velrolia.klara.NewLocationActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.PlaceTO;

public class WidgetInitActivity extends NewLocationActivity {
    public int widgetId;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        actualLocationDetails = R.string.place_dialog_actualLocation_details;
        super.onCreate(savedInstanceState);
        // Canceled by default, so leaving the screen without picking a place tells the launcher
        // not to add the widget.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public WidgetType getWidgetType() {
        return WidgetType.W4x2;
    }


    @Override
    public final Class getPermissionsActivity() {

        return WidgetPermissionsActivity.class;
    }

    @Override
    public final void restoreState(final Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Set after super.restoreState so it overrides whatever the parent restored.
        offerActualLocation = true;

    }

    @Override
    public final void returnLocation(final PlaceTO place) {
        WidgetManager widgetManager = WidgetManager.get(this);
        int id = widgetId;
        WidgetType type = getWidgetType();
        com.google.firebase.a.J("Create new widget %s for place %s", id, place);
        long configId = id;
        WidgetConfigStore configStore = widgetManager.configStore;
        // reuse the stored config of this widget if there is one
        WidgetConfig config = configStore.load(configId);
        // Only a new config takes the type and its default zoom; a reused config keeps its own and
        // just gets the new place.
        if (config == null) {
            config = new WidgetConfig();
            config.setWidgetType(type);
            config.setWidgetZoom(type.defaultZoom);
        }
        config.setPlace(place);
        configStore.save(configId, config);
        if (place.isFollowMe()) {
            V.C().S();
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        // enqueue update job
        RefreshWidgetsWorker.enqueueRefreshNow(this, widgetId, false, false);
        finish();
    }
}
