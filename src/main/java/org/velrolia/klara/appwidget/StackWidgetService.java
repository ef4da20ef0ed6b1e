/*
 * Supplies the collection-view factory for a widget: it reads the widget id and an optional widget
 * type name from the intent and hands them, with the application context, to a new
 * WidgetRemoteViewsFactory.
 */
package org.velrolia.klara.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

public class StackWidgetService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String widgetTypeStr = intent.getStringExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE");
        WidgetType widgetType = null;
        if (widgetTypeStr != null) {
            // valueOf throws IllegalArgumentException for a name that is not a WidgetType
            // constant.
            widgetType = WidgetType.valueOf(widgetTypeStr);
        }
        Context applicationContext = this.getApplicationContext();
        WidgetRemoteViewsFactory factory = new WidgetRemoteViewsFactory();
        // W4x2 stays in place when the intent has no type extra.
        factory.widgetType = WidgetType.W4x2;
        factory.chartViews = new RemoteViews[4];
        factory.context = applicationContext;
        factory.appWidgetId = widgetId;
        if (widgetType != null) {
            factory.widgetType = widgetType;
        }
        return factory;
    }
}
