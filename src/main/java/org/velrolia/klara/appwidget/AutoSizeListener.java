/*
 * Reacts to the auto-size checkbox by changing the preferred size in the fragment's widget config
 * and the text of the paired size preference, then passes the change on to the superclass handler.
 */
package org.velrolia.klara.appwidget;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.google.android.gms.measurement.internal.j0;

import java.io.Serializable;

import org.velrolia.lib.widget.WidgetDimensions;

/**
 * Listener to auto size checkbox element
 *
 */
public final class AutoSizeListener extends j0 {

    public final WidgetSettingsFragment settingsFragment;
    public final EditTextPreference sizePreference;

    public AutoSizeListener(WidgetSettingsFragment activity, EditTextPreference ept) {
        super(activity);
        this.settingsFragment = activity;
        this.sizePreference = ept;
    }

    /**
     * newValue must be a Boolean. False clears the fixed size, and true tries to restore one from
     * the size field's current text.
     */
    @Override
    public final void e(Preference preference, Serializable newValue) {
        Boolean auto = (Boolean) newValue;
        EditTextPreference ept = sizePreference;
        WidgetSettingsFragment wsf = settingsFragment;
        if (!auto) {
            wsf.widgetConfig.setPreferedSize(null);

            // Shows the measured portrait size, or N/A when no dimensions are known, in both the
            // summary and the text, so switching back to true has something to parse.
            WidgetDimensions widgetDimensions = WidgetDimensions.fromAppWidget(wsf.requireActivity(), wsf.widgetId);
            String auto2Size = widgetDimensions == null ? "N/A": new WidgetConfig.Size(widgetDimensions.widthDp, widgetDimensions.heightDp).sizeToString();

            ept.setSummary(auto2Size);
            ept.setText(auto2Size);

        } else {
            // Text that does not parse leaves the preferred size as it was.
            WidgetConfig.Size size = WidgetConfig.Size.parseString(ept.getText());
            if (size != null) {
                wsf.widgetConfig.setPreferedSize(size);
            }
        }
        super.e(preference, newValue);
    }
}
