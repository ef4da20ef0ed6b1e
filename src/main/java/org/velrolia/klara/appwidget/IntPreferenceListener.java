/*
 * Writes an integer preference into the widget config, with mode 0 for background transparency and
 * any other mode for zoom, before passing the change to the superclass handler.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.Preference;

import com.google.android.gms.measurement.internal.j0;

import java.io.Serializable;

public final class IntPreferenceListener extends j0 {

    public final int mode;
    public final WidgetSettingsFragment settingsFragment;

    public IntPreferenceListener(WidgetSettingsFragment activity, int mode) {
        super(activity);
        this.mode = mode;
        this.settingsFragment = activity;
    }

    @Override
    public final void e(Preference preference, Serializable newValue) {
        switch (mode) {
            case 0:
                // The cast binds before the division, so a percentage of 40 is stored as the
                // fraction 0.4.
                settingsFragment.widgetConfig.setWidgetTransparency((Integer) newValue / 100f);
                break;
            default:
                settingsFragment.widgetConfig.setWidgetZoom((Integer) newValue);
                break;
        }
        super.e(preference, newValue);
    }
}
