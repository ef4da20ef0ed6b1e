/*
 * Applies the temperature unit chosen in settings to the shared app state, then passes the change
 * on to the summary listener base class.
 */
package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.common.UnitConverter;

public final class TemperatureUnitListener extends SummaryPreferenceListener {

    public final SettingsActivity.SettingsFragment settings;

    public TemperatureUnitListener(SettingsActivity.SettingsFragment settings) {
        super(settings);
        this.settings = settings;
    }

    @Override
    public void e(final Preference preference, final Serializable object) {
        // valueOf needs an exact Unit constant name; an unknown string throws
        // IllegalArgumentException before the field is assigned.
        settings.appState.unitTemperature = UnitConverter.Unit.valueOf(object.toString());
        super.e(preference, object);
    }
}
