/*
 * Receives widget lifecycle broadcasts. Updates and option changes queue a one-time refresh for
 * each widget and make sure the periodic refresh exists, and deletion removes each widget's stored
 * config entries.
 */
package org.velrolia.klara.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class WidgetProvider extends AppWidgetProvider {


    @ Override
    public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // No network is required and afap is off; option changes below pass afap on.
            RefreshWidgetsWorker.enqueueRefreshNow(context, appWidgetId, false, false);
        }

        RefreshWidgetsWorker.schedulePeriodicRefresh(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public final void onAppWidgetOptionsChanged(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RefreshWidgetsWorker.enqueueRefreshNow(context, appWidgetId, false, true);
        RefreshWidgetsWorker.schedulePeriodicRefresh(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDeleted(@NonNull Context context, @NonNull int[] appWidgetIds) {
        WidgetManager widgetManager = WidgetManager.get(context);
        com.google.firebase.a.J("Provider DELETE %s ", Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            // Widened to long for WidgetConfigStore.widgetKey, the same key under which
            // returnLocation saves; apply writes the removal in the background without waiting.
            long configId = appWidgetId;
            // drop the stored config of the deleted widget
            widgetManager.context.getSharedPreferences("KlaraWidgetConfig", Context.MODE_PRIVATE).edit()
                    .remove(WidgetConfigStore.widgetKey(configId))
                    .remove(WidgetConfigStore.widgetKey(configId) + "_root_initialized").apply();
        }
        super.onDeleted(context, appWidgetIds);
    }


}
