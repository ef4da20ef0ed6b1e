/*
 * Builds the settings screen for one home-screen widget. onCreateView reads the widget id and its
 * WidgetConfig from the fragment arguments. onViewCreated then inflates the preference XML, fills
 * every control from that config and attaches the change listeners. The fragment lifecycle runs
 * onCreateView before onViewCreated, so the config is present when the controls are filled;
 * arguments without a WidgetConfig make the first config read fail.
 */
package org.velrolia.klara.appwidget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AndroSeekBarPreference;
import org.velrolia.klara.common.PlaceTO;
import org.velrolia.lib.widget.WidgetDimensions;

public class WidgetSettingsFragment extends PreferenceFragmentCompat {

  /**
   * Bundle keys under which the widget id and the serialized config are passed in the fragment
   * arguments.
   */
  private static final String ARG_WIDGET_ID = "ARG_WIDGET_ID";
  private static final String ARG_WIDGET_CONFIG = "ARG_WIDGET_CONFIG";

  public int widgetId;
  public WidgetConfig widgetConfig;

  /**
   * Left empty because PreferenceFragmentCompat calls this from onCreate, before onCreateView has
   * read widgetConfig, so the controls could not be filled here yet.
   */
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // The preferences are added in onViewCreated.
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.addPreferencesFromResource(R.xml.widget_preferences);

    // Each lookup is cast by key; a key that is absent from widget_preferences gives null, and the
    // first call on it throws.
    CheckBoxPreference ch_force_16x9 = (CheckBoxPreference) this.findPreference("ch_widget_force_16x9");
    Preference p_change_place = this.findPreference("widget_pref_change_place");
    EditTextPreference c_force_size = (EditTextPreference) this.findPreference("ch_widget_force_size");
    ListPreference l_style = (ListPreference) this.findPreference("list_widgetStyle");
    ListPreference l_type = (ListPreference) this.findPreference("widget_pref_type");
    ListPreference l_orientation = (ListPreference) this.findPreference("list_widgetOrientation");
    ListPreference l_startupView = (ListPreference) this.findPreference("list_startupView");
    AndroSeekBarPreference sb_widgetTransparency = (AndroSeekBarPreference) this.findPreference("seek_widgetTransparency");
    AndroSeekBarPreference sb_widgetZoom = (AndroSeekBarPreference) this.findPreference("seek_widgetZoom");

    l_style.setValue(widgetConfig.getWidgetStyle().name());
    l_type.setValue(widgetConfig.getChartType().name());
    // The label arrays are indexed by the enum ordinal, so each array must list its labels in the
    // same order as the enum's constants.
    String[] orientationLabels = getResources().getStringArray(R.array.pref_widget_orientation_labels);
    l_orientation.setValue(widgetConfig.getLauncherOrientation().name());
    l_orientation.setSummary(orientationLabels[widgetConfig.getLauncherOrientation().ordinal()]);

    String[] arr_startupView = getResources().getStringArray(R.array.pref_widget_startupView);
    l_startupView.setValue(widgetConfig.getMainView().name());
    l_startupView.setSummary(arr_startupView[widgetConfig.getMainView().ordinal()]);

    // Transparency is stored as a fraction and shown as a percentage, so 0.35 becomes 35; the int
    // cast drops any remaining fraction.
    sb_widgetTransparency.value = (int) (widgetConfig.getWidgetTransparency() * 100);
    sb_widgetTransparency.setDefaultValue((int) (widgetConfig.getWidgetTransparency() * 100));

    sb_widgetZoom.value = widgetConfig.getWidgetZoom();
    sb_widgetZoom.setDefaultValue(widgetConfig.getWidgetZoom());

    // The checkbox is checked exactly when a preferred size is stored, and the size field shows
    // that size.
    WidgetConfig.Size preferedWidgetSize = widgetConfig.getPreferedSize();
    ch_force_16x9.setChecked(preferedWidgetSize != null);
    String widgetSizeString;
    if (preferedWidgetSize != null) {
      widgetSizeString = preferedWidgetSize.sizeToString();
    } else {
      // Without a stored size, the field shows the dimensions measured for this widget id, or
      // "N/A" when none can be read.
      WidgetDimensions widgetDimensions = WidgetDimensions.fromAppWidget(requireActivity(), widgetId);
      if (widgetDimensions == null) {
        widgetSizeString = "N/A";
      } else {
        widgetSizeString = new WidgetConfig.Size(widgetDimensions.widthDp, widgetDimensions.heightDp).sizeToString();
      }
    }
    c_force_size.setText(widgetSizeString);
    c_force_size.setSummary(widgetSizeString);

    PlaceTO place = widgetConfig.getPlace();
    // A follow-me place shows the localized current-location text instead of a place name.
    if (place.isFollowMe()) {
      p_change_place.setSummary(p_change_place.getContext().getString(R.string.currentLocation));
    } else {
      p_change_place.setSummary(place.name);
    }
    p_change_place.setOnPreferenceClickListener(new io.reactivex.internal.functions.a(14, this));

    // The checkbox listener also receives the size field, so toggling it can act on that field.
    ch_force_16x9.setOnPreferenceChangeListener(new AutoSizeListener(this, c_force_size));
    // The shared listener class gets its own integer per preference: 0 for style, 1 for chart
    // type, 2 for startup view.
    l_style.setOnPreferenceChangeListener(new EnumPreferenceListener(this, 0));
    l_type.setOnPreferenceChangeListener(new EnumPreferenceListener(this, 1));
    l_type.setSummary(getResources().getStringArray(R.array.pref_chart_type_labels)[widgetConfig.getChartType().ordinal()]);
    // Calls the style listener once with the current value, so whatever it does on a change also
    // runs for the initial style.
    l_style.getOnPreferenceChangeListener().onPreferenceChange(l_style, l_style.getValue());
    sb_widgetTransparency.setOnPreferenceChangeListener(new IntPreferenceListener(this, 0));
    sb_widgetZoom.setOnPreferenceChangeListener(new IntPreferenceListener(this, 1));
    c_force_size.setOnPreferenceChangeListener(new SizePreferenceListener(this, c_force_size));
    l_orientation.setOnPreferenceChangeListener(new LauncherOrientationListener(this));
    l_startupView.setOnPreferenceChangeListener(new EnumPreferenceListener(this, 2));
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    Bundle arguments = getArguments();
    // A missing id falls back to 0.
    this.widgetId = arguments.getInt(ARG_WIDGET_ID, 0);
    this.widgetConfig = (WidgetConfig)arguments.getSerializable(ARG_WIDGET_CONFIG);
    return super.onCreateView(layoutInflater, viewGroup, bundle);
  }
}
