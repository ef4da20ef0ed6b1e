/*
 * Applies the time format chosen in settings to the shared app state, then passes the change on to
 * the summary listener base class.
 */
package org.velrolia.klara;

import androidx.preference.Preference;

import java.io.Serializable;

import org.velrolia.klara.common.AppState;

public final class TimeFormatListener extends SummaryPreferenceListener {

    public final SettingsActivity.SettingsFragment settings;

    public TimeFormatListener(SettingsActivity.SettingsFragment settings) {
        super(settings);
        this.settings = settings;
    }

    @Override
    public void e(final Preference preference, final Serializable object) {
        // valueOf needs an exact TimeFormat constant name; an unknown string throws
        // IllegalArgumentException and the old format stays.
        settings.appState.timeFormat = AppState.TimeFormat.valueOf(object.toString());
        super.e(preference, object);
    }
}
