/*
 * Base for listeners that show the current choice as the preference's summary. It flags
 * settingsChanged once the fragment has finished setup.
 */
package org.velrolia.klara;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.Serializable;

public abstract class SummaryPreferenceListener extends BasePreferenceListener {
    @Override
    public void e(Preference preference, Serializable serializable) {
        SettingsActivity.SettingsFragment settingsFragment = this.fragment;
        if (settingsFragment.prefsInitialized) {
            settingsFragment.settingsChanged = true;
        }
        String value = serializable.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            // For a list, the summary is the display entry at the value's index, so a value at
            // index 2 shows entries[2]. An unknown value gives -1 and clears the summary, and
            // other preference types show the raw value text.
            int index = listPreference.findIndexOfValue(value);
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            return;
        }
        preference.setSummary(value);
    }

    public SummaryPreferenceListener(SettingsActivity.SettingsFragment fragment) {
        super(fragment);
    }
}
