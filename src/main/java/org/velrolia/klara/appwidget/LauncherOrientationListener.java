/*
 * Copies the chosen launcher orientation into the widget config by enum name, then lets
 * SummaryUpdateListener show the selected entry.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * Preference listener to handle widget orientation selection
 *
 */
public final class LauncherOrientationListener extends SummaryUpdateListener {

    public final WidgetSettingsFragment settingsFragment;

    public LauncherOrientationListener(WidgetSettingsFragment activity) {
        super(activity);
        this.settingsFragment = activity;
    }

    @Override
    public final void e(Preference preference, Serializable newValue) {
        // WidgetManager renders with the landscape dimensions only for LANDSCAPE. An unknown name
        // throws from valueOf before the summary changes.
        settingsFragment.widgetConfig.setLauncherOrientation(WidgetConfig.LauncherOrientation.valueOf(newValue.toString()));
        super.e(preference, newValue);
    }
}
