/*
 * Copies the checkbox's new Boolean into AppState.settingsShowModules. Once the fragment has
 * finished setup, it also records that settings changed. fragment2 refers to the same fragment as
 * the inherited field.
 */
package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

public final class ShowModulesListener extends BasePreferenceListener {
    public final SettingsActivity.SettingsFragment fragment2;

    @Override
    public final void e(Preference preference, Serializable serializable) {
        fragment2.appState.settingsShowModules = (Boolean) serializable;
        SettingsActivity.SettingsFragment settingsFragment = fragment;
        if (settingsFragment.prefsInitialized) {
            settingsFragment.settingsChanged = true;
        }
    }

    public ShowModulesListener(SettingsActivity.SettingsFragment settingsFragment) {
        super(settingsFragment);
        fragment2 = settingsFragment;
    }
}
