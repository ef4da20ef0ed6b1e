/*
 * Base listener for preferences whose summary should show the newly chosen value. Subclasses write
 * the widget config first and then call this method.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.gms.measurement.internal.j0;

import java.io.Serializable;

/**
 * Listener for preferences that just require summary update after value change
 *
 */
public abstract class SummaryUpdateListener extends j0 {
    public SummaryUpdateListener(Object targetFragment) {
        super(targetFragment);
    }

    @Override
    public void e(Preference preference, Serializable newValue) {
        super.e(preference, newValue);
        String newValue2 = newValue.toString();
        if (preference instanceof ListPreference) {
            //Show selected option text as a summary
            ListPreference ept = (ListPreference) preference;
            // findIndexOfValue returns -1 for a value that is not among the entry values. In that
            // case the summary is set to null instead of indexing out of range, and otherwise the
            // readable entry label is shown rather than the stored value.
            int optionIndex = ept.findIndexOfValue(newValue2);
            CharSequence title = optionIndex >= 0 ? ept.getEntries()[optionIndex] : null;
            preference.setSummary(title);
        } else {
            preference.setSummary(newValue2);
        }
    }
}
