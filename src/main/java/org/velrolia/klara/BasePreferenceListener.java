package org.velrolia.klara;

/**
 * Gives every preference listener access to the settings fragment.
 */
public abstract class BasePreferenceListener implements androidx.preference.l {
    public final SettingsActivity.SettingsFragment fragment;

    public BasePreferenceListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
