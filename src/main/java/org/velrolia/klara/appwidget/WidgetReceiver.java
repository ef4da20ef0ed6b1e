/*
 * Handles the two broadcasts the widgets send: widget clicks and location changes. A click carries
 * the widget id, a click-type string and a widget type name. The click-type string is turned into
 * an int, and that value picks one of three actions: flip the widget to its next chart type, open
 * WidgetSettingsActivity, or open MainActivity at the widget's stored place. A location broadcast
 * that carries a Location posts it to the current EventsRegistry and asks WidgetManager to refresh
 * the widgets that follow the device. The widget configs are read through WidgetConfigStore,
 * except in the open-app action, which reads the "KlaraWidgetConfig" preferences directly.
 */
package org.velrolia.klara.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BaseBundle;
import android.widget.RemoteViews;

import androidx.appcompat.app.V;

import org.velrolia.events.CommonEvents;
import org.velrolia.events.EventsRegistry;
import org.velrolia.klara.MainActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.MeteogramAdapter;

public class WidgetReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("org.velrolia.klara.ACTION_WIDGET_CLICK".equals(action)) {
            // A missing id extra gives 0, and that id is then used for every lookup below.
            int widgetId = intent.getIntExtra("org.velrolia.klara.EXTRA_WIDGET_ID", 0);
            String clickTypeString = intent.getStringExtra("org.velrolia.klara.EXTRA_CLICK_TYPE");
            String widgetTypeName = intent.getStringExtra("org.velrolia.klara.EXTRA_WIDGET_TYPE");
            // 3 is what goes through the mapping below when the string can't be converted, for
            // example when the extra is null.
            int clickType = 3;
            try {
                clickType = com.google.firebase.installations.remote.e.t(clickTypeString);
            } catch (Exception e) {
                // unknown click type: keep the default
            }
            // Only mapped values 0, 1 and 2 have a case, so any other value ends the click without
            // doing anything.
            switch (androidx.constraintlayout.solver.j.d(clickType)) {
                case 0:
                    // show the next chart type in the widget
                    WidgetType type;
                    try {
                        // valueOf throws on a null or unknown name, and the fallback W4x2 then
                        // picks the large stack layout.
                        type = WidgetType.valueOf(widgetTypeName);
                    } catch (Exception e) {
                        type = WidgetType.W4x2;
                    }
                    WidgetManager manager = WidgetManager.get(context);
                    com.google.firebase.a.J("Receiver switch chart for widget %s", widgetId);
                    WidgetConfigStore configStore = manager.configStore;
                    WidgetConfig config = configStore.load(widgetId);
                    // The next ordinal wraps around. For example, with three chart types the last
                    // one (ordinal 2) gives (2 + 1) % 3 = 0, the first.
                    ChartType nextChartType = ChartType.values()[(config.getChartType().ordinal() + 1) % ChartType.values().length];
                    config.setChartType(nextChartType);
                    // The new type is saved before the view is flipped, so the stored config
                    // matches the child shown and the factory's next reload builds the same chart.
                    configStore.save(widgetId, config);
                    Context managerContext = manager.context;
                    // Only the displayed child is changed, so the layout must be the one this
                    // widget uses, which is why the widget type extra matters here.
                    RemoteViews views = new RemoteViews(managerContext.getPackageName(), type.stackLayout);
                    // The child index is the chart type's ordinal, so the stack's children must be
                    // in ChartType order.
                    views.setDisplayedChild(R.id.stack_view, nextChartType.ordinal());
                    AppWidgetManager.getInstance(managerContext).partiallyUpdateAppWidget(widgetId, views);
                    com.google.firebase.a.J("Widget view flipper state updated for %s", widgetId);
                    break;
                case 1:
                    // open the widget settings
                    Intent configIntent = new Intent(context, WidgetSettingsActivity.class);
                    // A receiver context isn't an activity, so starting an activity from it needs
                    // NEW_TASK.
                    configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    context.startActivity(configIntent);
                    break;
                case 2:
                    // open the widget's place in the app
                    SharedPreferences configPref = context.getSharedPreferences("KlaraWidgetConfig", Context.MODE_PRIVATE);
                    MeteogramAdapter adapter = new MeteogramAdapter();
                    // A missing key or a failed parse leaves appWidgetConfig null, and the branch
                    // then opens nothing.
                    String configString = configPref.getString(WidgetConfigStore.widgetKey(widgetId), null);
                    WidgetConfig appWidgetConfig = null;
                    if (configString != null) {
                        appWidgetConfig = (WidgetConfig) adapter.fromJson2(WidgetConfig.class, configString);
                    }

                    if (appWidgetConfig == null) {
                        break;
                    }
                    Intent managerIntent = new Intent(context, MainActivity.class);
                    managerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The current time gives each launch intent a distinct value.
                    managerIntent.putExtra("widgetIntentId", System.currentTimeMillis());
                    managerIntent.putExtra("klaraPlaceId", appWidgetConfig.getPlace().id);
                    managerIntent.putExtra("klaraChartType", appWidgetConfig.getChartType().name());
                    managerIntent.putExtra("klaraMainView", appWidgetConfig.getMainView().name());
                    context.startActivity(managerIntent);
                    break;
            }
        } else if ("org.velrolia.klara.ACTION_LOCATION_CHANGED".equals(action)) {
            BaseBundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    if (extras.get(key) != null) {
                        extras.get(key);
                    }
                }
            }
            // Only the Location extra drives the update, so a broadcast without it does nothing
            // more.
            Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location != null) {
                EventsRegistry.getCurrent().post(CommonEvents.LOCATION_BACKGROUND, location);
                WidgetManager manager = WidgetManager.get(context);
                com.google.firebase.a.J("Receiver widget location update %s ", location);
                V.C().T(location);
                // The refresh is wrapped so that a failure is logged rather than thrown out of
                // onReceive.
                try {
                    com.google.firebase.a.J("Refresh all location based widgets");
                    manager.refreshFollowMeWidgets(new io.reactivex.internal.functions.a(13, manager));
                } catch (Exception e) {
                    com.google.firebase.a.x(e, "Error refreshing widgets on location update");
                }
            }
        }
    }
}
