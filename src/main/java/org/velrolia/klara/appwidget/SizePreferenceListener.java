/*
 * Checks a typed widget size. When it parses, the listener shows the parsed size's text as the
 * summary and stores it as the config's preferred size, which makes WidgetManager render at that
 * fixed size.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.google.android.gms.measurement.internal.j0;

import java.io.Serializable;

/**
 * Parses the entered widget size and stores it as the preferred size
 */
public final class SizePreferenceListener extends j0 {
    public final WidgetSettingsFragment settingsFragment;
    public final EditTextPreference sizePreference;

    public SizePreferenceListener(WidgetSettingsFragment activity, EditTextPreference ept) {
        super(activity);
        this.settingsFragment = activity;
        this.sizePreference = ept;
    }

    @Override
    public final void e(Preference preference, Serializable newValue) {
        // Concatenation turns a null value into the text "null" instead of throwing. An entry that
        // does not parse returns before the superclass handler runs, leaving the summary and the
        // config untouched.
        WidgetConfig.Size size = WidgetConfig.Size.parseString(newValue + "");
        if (size == null) {
            return;
        }
        String size2String = size.sizeToString();
        sizePreference.setSummary(size2String);
        settingsFragment.widgetConfig.setPreferedSize(size);
        super.e(preference, newValue);
    }
}
