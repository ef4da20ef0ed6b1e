package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.common.UnitConverter;

public final class WindSpeedUnitListener extends SummaryPreferenceListener {

    public final SettingsActivity.SettingsFragment settings;

    public WindSpeedUnitListener(SettingsActivity.SettingsFragment settings) {
        super(settings);
        this.settings = settings;
    }

    @Override
    public void e(final Preference preference, final Serializable object) {
        // The stored string must name a UnitConverter.Unit constant exactly, or valueOf throws.
        // appState changes before the superclass handler runs.
        settings.appState.unitWindSpeed = UnitConverter.Unit.valueOf(object.toString());
        super.e(preference, object);
    }
}
