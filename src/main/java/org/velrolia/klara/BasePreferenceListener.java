/*
 * Turns the preference change callback into a single abstract hook, e, that receives the new value
 * as a Serializable and accepts every change.
 */
package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

public abstract class BasePreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    public BasePreferenceListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        e(preference, (Serializable) newValue);
        // Returning true lets the preference keep and show the new value, so subclasses cannot
        // reject a change.
        return true;
    }

    public abstract void e(Preference preference, Serializable newValue);
}
