/*
 * Stores the chosen start screen in AppState by turning the list value back into a MainView
 * constant. It then lets SummaryPreferenceListener flag the change and show the entry as the
 * summary.
 */
package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.common.AppState;

public final class StartupViewListener extends SummaryPreferenceListener {
    public final SettingsActivity.SettingsFragment fragment3;

    @Override
    public final void e(Preference preference, Serializable serializable) {
        // valueOf throws for a value that is not a MainView constant name, so neither the state
        // nor the summary changes for such a value.
        fragment3.appState.startupView = AppState.MainView.valueOf(serializable.toString());
        super.e(preference, serializable);
    }

    public StartupViewListener(SettingsActivity.SettingsFragment settingsFragment) {
        super(settingsFragment);
        fragment3 = settingsFragment;
    }
}
