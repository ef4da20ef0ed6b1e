/*
 * Keeps a cache array indexed by ChartType ordinal. onDataSetChanged fills it from the stored
 * config, and getViewAt fills any entry that is still missing. The public fields context,
 * widgetType, appWidgetId and chartViews are never set here, so they must be assigned before the
 * host calls onCreate, and chartViews needs a slot for every ChartType ordinal. Until a config has
 * loaded, every position shows the loading layout, and clicking it opens MainActivity.
 */
package org.velrolia.klara.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.ChartType;

import java.util.Arrays;

/**
 * Stack widget data provider. Builds one RemoteViews per chart type.
 */
public final class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public WidgetManager widgetManager;
    public Context context;
    public RemoteViews loadingViews;
    public WidgetConfig config;
    public int appWidgetId;
    public WidgetType widgetType;
    public RemoteViews[] chartViews;

    @Override
    public void onCreate() {
        widgetManager = WidgetManager.get(context);
        int layoutRes = widgetType.loadingLayout;
        loadingViews = new RemoteViews(context.getPackageName(), layoutRes);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                com.google.android.gms.dynamite.h.F(PendingIntent.FLAG_IMMUTABLE));
        loadingViews.setOnClickPendingIntent(R.id.loading_view, pendingIntent);
    }


    @Override
    public void onDataSetChanged() {
        int widgetId = appWidgetId;
        // Config reading and view building run under this app's identity rather than the calling
        // host's, and the finally block restores the caller's identity even when building fails.
        final long identityToken = Binder.clearCallingIdentity();
        try {
            // config is set before the loop, so if a build throws, getViewAt still has a config
            // and can rebuild the entries that were cleared.
            config = widgetManager.configStore.load(widgetId);
            for (ChartType chartType : ChartType.values()) {
                chartViews[chartType.ordinal()] = widgetManager.buildRemoteViews(widgetId, config, chartType);
            }
        } catch (Exception e) {
            Log.e("WidgetRemoteViewsFactory", "Failed to rebuild widget views for " + widgetId, e);
            // Drop the partly rebuilt cache so getViewAt builds each entry again.
            Arrays.fill(chartViews, null);
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // The count is fixed at 4 whatever ChartType holds, and getViewAt guards against the
        // difference.
        return 4;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (config == null) {
            return loadingViews;
        }
        ChartType[] ivChartValues = ChartType.values();
        // Positions outside both limits get the loading layout. For example, if ChartType had
        // three values, position 3 would show the loading layout.
        if (position < 0 || position >= 4 || position >= ivChartValues.length) {
            return loadingViews;
        }
        int pos = position;
        RemoteViews views = chartViews[pos];

        // A failed build returns the error layout without caching it, so the next call tries
        // again.
        if (views == null) {
            try {
                views = widgetManager.buildRemoteViews(appWidgetId, config, ivChartValues[pos]);
                chartViews[pos] = views;
            } catch (Exception e) {
                views = new RemoteViews(context.getPackageName(), R.layout.klara_widget_error);
            }
        }
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null tells the host to use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // Each position stands for one chart type, so using the position as the id keeps ids
        // stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
