package com.google.android.gms.measurement.internal;

import android.content.Context;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.appwidget.RefreshWidgetsWorker;
import org.velrolia.klara.appwidget.WidgetManager;
import org.velrolia.klara.appwidget.WidgetSettingsFragment;

/**
 * Base change listener of the widget settings screen. Subclasses change the fragment's widget
 * config in e() and call super.e(), which saves the config and queues a refresh of that widget.
 */
public class j0 implements Preference.OnPreferenceChangeListener {

    public final Object targetFragment;

    public j0(Object targetFragment) {
        this.targetFragment = targetFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        e(preference, (Serializable) newValue);
        return true;
    }

    public void e(Preference preference, Serializable newValue) {
        WidgetSettingsFragment fragment = (WidgetSettingsFragment) targetFragment;
        Context context = fragment.requireContext();
        WidgetManager.get(context).configStore.save(fragment.widgetId, fragment.widgetConfig);
        RefreshWidgetsWorker.enqueueRefreshNow(context, fragment.widgetId, false, true);
    }
}
