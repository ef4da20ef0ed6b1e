/*
 * Stores an enum choice from a preference into the widget config, with the constructor's mode
 * picking which setting it is. SummaryUpdateListener then shows the chosen entry as the summary.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.common.ChartType;
import org.velrolia.klara.common.MainViewTypeParam;

public final class EnumPreferenceListener extends SummaryUpdateListener {

    public final int mode;
    public final WidgetSettingsFragment settingsFragment;


    public EnumPreferenceListener(WidgetSettingsFragment activity, int mode) {
        super(activity);
        this.mode = mode;
        this.settingsFragment = activity;
    }

    @Override
    public final void e(Preference preference, Serializable newValue) {
        // Mode 0 sets the widget style, 1 the chart type, and any other value the main view. The
        // value's text must match a constant name, because valueOf otherwise throws
        // IllegalArgumentException before the summary is updated.
        switch (mode) {
            case 0:
                settingsFragment.widgetConfig.setWidgetStyle(WidgetStyle.valueOf(newValue.toString()));
                break;
            case 1:
                settingsFragment.widgetConfig.setChartType(ChartType.valueOf(newValue.toString()));
                break;
            default:
                settingsFragment.widgetConfig.setMainView(MainViewTypeParam.valueOf(newValue.toString()));
                break;
        }
        super.e(preference, newValue);
    }
}
