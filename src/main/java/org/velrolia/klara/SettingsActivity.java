/*
 * Hosts the settings screen. Values are read from the shared AppState into the preferences, and
 * change listeners such as StartupViewListener and ShowModulesListener write user changes back.
 * AppContext saves the state whenever the activity pauses. The fragment loads its preferences in
 * onCreate: it sets each list to the name of the matching AppState enum, then attaches listeners
 * and calls each list listener once with the current value. prefsInitialized is set last, so those
 * first calls do not count as user changes in settingsChanged.
 */
package org.velrolia.klara;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.StyleUtil;
import org.velrolia.lib.ConsentRequest;

public class SettingsActivity extends BaseActivity {
    @Override
    public final int getLayoutRes() {
        return R.layout.pref_layout;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyNavBarLight(true);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getString(R.string.title_settings));
        toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a(9, this));
        StyleUtil.colorizeToolbarIcons(toolbar);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.getClass();
        // replace the container with the settings fragment and commit immediately
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, new SettingsFragment());
        transaction.commitNow();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Listener changes stay only in AppState until this save, so each pause persists whatever
        // the user changed.
        AppContext.getInstance().saveState();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * False while onCreate feeds the stored values to the listeners. Listeners mark
         * settingsChanged only once this is true.
         */
        public boolean prefsInitialized;
        /**
         * Set by listeners on user edits and reset to false on pause and on resume.
         */
        public boolean settingsChanged;
        public AppState appState;
        public Preference consentPreference;

        @Override
        public final boolean onPreferenceTreeClick(Preference preference) {
            // The consent entry bypasses the preference framework. When the host is a BaseActivity
            // it launches a ConsentRequest through the host's permission launcher, and the click
            // counts as handled even for another host.
            if (preference == consentPreference) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    int i = BaseActivity.NONE;
                    ((BaseActivity) activity).permissionLauncher.launch(new ConsentRequest(3));
                }
                return true;
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public final void onCreatePreferences(Bundle bundle, String rootKey) {
        }

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            appState = AppContext.getInstance().state;
            // Each findPreference result is cast and used without a null check. Every key below
            // must therefore exist in R.xml.preferences with the matching preference type.
            addPreferencesFromResource(R.xml.preferences);
            ListPreference listConversionTEMP = (ListPreference) findPreference("list_unit_temp");
            ListPreference listConversionWIND = (ListPreference) findPreference("list_unit_windspeed");
            ListPreference listConversionPRESSURE = (ListPreference) findPreference("list_unit_pressure");
            ListPreference listConversionRAIN = (ListPreference) findPreference("list_unit_precip");
            ListPreference listTimeformat = (ListPreference) findPreference("list_time");
            CheckBoxPreference cBoxShowModules = (CheckBoxPreference) findPreference("ch_show_modules");
            CheckBoxPreference cBoxDiagnostics = (CheckBoxPreference) findPreference("ch_enable_diagnostics");
            consentPreference = findPreference("consent");

            // List values are enum constant names, so each list's entry values must be exactly
            // those names; StartupViewListener turns the value back into a constant with valueOf.
            listConversionTEMP.setValue(appState.unitTemperature.name());
            listConversionWIND.setValue(appState.unitWindSpeed.name());
            listConversionPRESSURE.setValue(appState.unitPressure.name());
            listConversionRAIN.setValue(appState.unitPrecipitation.name());
            listTimeformat.setValue(appState.timeFormat.name());
            ListPreference listStartupview = (ListPreference) findPreference("list_startupView");
            listStartupview.setValue(appState.startupView.name());
            cBoxShowModules.setChecked(appState.settingsShowModules);
            TemperatureUnitListener temperatureUnitListener = new TemperatureUnitListener(this);
            listConversionTEMP.setOnPreferenceChangeListener(temperatureUnitListener);
            // Each list listener is also called directly with its current value. For summary
            // listeners such as StartupViewListener this fills in the summary, and because
            // prefsInitialized is still false, settingsChanged stays false.
            temperatureUnitListener.e(listConversionTEMP, listConversionTEMP.getValue());
            WindSpeedUnitListener windSpeedUnitListener = new WindSpeedUnitListener(this);
            listConversionWIND.setOnPreferenceChangeListener(windSpeedUnitListener);
            windSpeedUnitListener.e(listConversionWIND, listConversionWIND.getValue());
            PressureUnitListener pressureUnitListener = new PressureUnitListener(this);
            listConversionPRESSURE.setOnPreferenceChangeListener(pressureUnitListener);
            pressureUnitListener.e(listConversionPRESSURE, listConversionPRESSURE.getValue());
            PrecipitationUnitListener precipitationUnitListener = new PrecipitationUnitListener(this);
            listConversionRAIN.setOnPreferenceChangeListener(precipitationUnitListener);
            precipitationUnitListener.e(listConversionRAIN, listConversionRAIN.getValue());
            TimeFormatListener timeFormatListener = new TimeFormatListener(this);
            listTimeformat.setOnPreferenceChangeListener(timeFormatListener);
            timeFormatListener.e(listTimeformat, listTimeformat.getValue());
            // The show-modules checkbox gets no initial call, because its checked state was
            // already set from AppState above.
            cBoxShowModules.setOnPreferenceChangeListener(new ShowModulesListener(this));
            StartupViewListener startupViewListener = new StartupViewListener(this);
            listStartupview.setOnPreferenceChangeListener(startupViewListener);
            startupViewListener.e(listStartupview, listStartupview.getValue());
            // Unlike the others, this checkbox reads diagnosticsPrefs instead of AppState, and it
            // starts unchecked when the diagnostics key is absent.
            cBoxDiagnostics.setChecked(com.google.firebase.a.diagnosticsPrefs.getBoolean("diagnostics", false));
            cBoxDiagnostics.setOnPreferenceChangeListener(new MultiListener(3));
            prefsInitialized = true;
        }

        @Override
        public final void onResume() {
            super.onResume();
            FragmentActivity activity = getActivity();
            if (settingsChanged && activity != null) {
                settingsChanged = false;
            }
        }

        @Override
        public final void onPause() {
            super.onPause();
            settingsChanged = false;
        }
    }
}
