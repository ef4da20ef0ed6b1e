/*
 * Persists one JSON-encoded WidgetConfig per widget id in a private SharedPreferences file, using
 * MeteogramAdapter for the conversion in both directions.
 */
package org.velrolia.klara.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

import org.velrolia.klara.common.MeteogramAdapter;

/**
 * Store to keep configuration and other data per widget
 */
public final class WidgetConfigStore {

    public SharedPreferences prefs;

    public static WidgetConfigStore instance;

    public WidgetConfigStore(Context context) {
        prefs = context.getSharedPreferences("KlaraWidgetConfig", Context.MODE_PRIVATE);
    }

    /**
     * Builds the per-widget key; for example, id 42 gives "widget_42". load and save must use the
     * same key.
     */
    public static String widgetKey(long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("widget_");
        sb.append(id);
        return sb.toString();
    }

    /**
     * Returns null when nothing was saved for this id.
     */
    public WidgetConfig load(long id) {
        MeteogramAdapter adapter = new MeteogramAdapter();

        String key = widgetKey(id);
        String json = prefs.getString(key, null);
        if (json != null) {
            return (WidgetConfig) adapter.fromJson2(WidgetConfig.class, json);
        } else {
            return null;
        }
    }

    public void save(long id, WidgetConfig config) {
        MeteogramAdapter adapter = new MeteogramAdapter();
        String json = adapter.toJson2(config);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after this sees the new JSON.
        prefs.edit().putString(widgetKey(id), json).apply();
    }

    /**
     * This constructor leaves prefs null, so load and save need prefs assigned before use.
     */
    public WidgetConfigStore() {
    }
}
