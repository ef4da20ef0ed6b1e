package org.velrolia.klara;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.lib.ConsentRequest;

/**
 * Settings screen; it holds a SettingsFragment and saves app state on pause.
 */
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
        com.google.android.gms.common.wrappers.a.u(toolbar);
        androidx.fragment.app.L fragmentManager = k();
        fragmentManager.getClass();
        // replace the container with the settings fragment and commit immediately
        androidx.fragment.app.a transaction = new androidx.fragment.app.a(fragmentManager);
        transaction.g(R.id.fragment_container, new SettingsFragment());
        if (transaction.g) {
            throw new IllegalStateException("This transaction is already being added to the back stack");
        }
        transaction.h = false;
        transaction.q.A(transaction, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Settings are saved whenever the screen leaves the foreground, not only on exit.
        AppContext.getInstance().saveState();
    }

    /**
     * Binds preferences to AppState; prefsInitialized separates setup from user edits.
     */
    public static class SettingsFragment extends androidx.preference.s {
        public boolean prefsInitialized;
        public boolean settingsChanged;
        public AppState appState;
        public Preference consentPreference;

        @Override
        public final boolean U(Preference preference) {
            // Only the consent entry is handled here; any other preference goes to the base class.
            if (preference == consentPreference) {
                androidx.appcompat.app.o activity = this.k();
                // A consent request can be sent only when the host is a BaseActivity.
                if (activity instanceof BaseActivity) {
                    int i = BaseActivity.NONE;
                    ((BaseActivity) activity).permissionLauncher.a(new ConsentRequest(3));
                }
                // The click is consumed even if no request was sent.
                return true;
            }
            return super.U(preference);
        }

        @Override
        public final void y(Bundle bundle) {
            super.y(bundle);
            // App state must be loaded before any listener runs, since the listeners write into
            // it.
            appState = AppContext.getInstance().state;
            S(R.xml.preferences);
            // Keys must match R.xml.preferences; a missing key gives null and the calls below
            // throw.
            ListPreference listConversionTEMP = (ListPreference) T("list_unit_temp");
            ListPreference listConversionWIND = (ListPreference) T("list_unit_windspeed");
            ListPreference listConversionPRESSURE = (ListPreference) T("list_unit_pressure");
            ListPreference listConversionRAIN = (ListPreference) T("list_unit_precip");
            ListPreference listTimeformat = (ListPreference) T("list_time");
            CheckBoxPreference cBoxShowModules = (CheckBoxPreference) T("ch_show_modules");
            CheckBoxPreference cBoxDiagnostics = (CheckBoxPreference) T("ch_enable_diagnostics");
            consentPreference = T("consent");

            // Each list starts from the enum name stored in app state.
            listConversionTEMP.B(appState.unitTemperature.name());
            listConversionWIND.B(appState.unitWindSpeed.name());
            listConversionPRESSURE.B(appState.unitPressure.name());
            listConversionRAIN.B(appState.unitPrecipitation.name());
            listTimeformat.B(appState.timeFormat.name());
            ListPreference listStartupview = (ListPreference) T("list_startupView");
            listStartupview.B(appState.startupView.name());
            cBoxShowModules.A(appState.settingsShowModules);
            TemperatureUnitListener temperatureUnitListener = new TemperatureUnitListener(this);
            listConversionTEMP.e_2 = temperatureUnitListener;
            // Each listener is run once with the current value so summaries appear at once; no
            // change is recorded yet.
            temperatureUnitListener.e(listConversionTEMP, listConversionTEMP.V);
            WindSpeedUnitListener windSpeedUnitListener = new WindSpeedUnitListener(this);
            listConversionWIND.e_2 = windSpeedUnitListener;
            windSpeedUnitListener.e(listConversionWIND, listConversionWIND.V);
            PressureUnitListener pressureUnitListener = new PressureUnitListener(this);
            listConversionPRESSURE.e_2 = pressureUnitListener;
            pressureUnitListener.e(listConversionPRESSURE, listConversionPRESSURE.V);
            PrecipitationUnitListener precipitationUnitListener = new PrecipitationUnitListener(this);
            listConversionRAIN.e_2 = precipitationUnitListener;
            precipitationUnitListener.e(listConversionRAIN, listConversionRAIN.V);
            TimeFormatListener timeFormatListener = new TimeFormatListener(this);
            listTimeformat.e_2 = timeFormatListener;
            timeFormatListener.e(listTimeformat, listTimeformat.V);
            // The show-modules checkbox gets no initial call; its value is already set above.
            cBoxShowModules.e_2 = new ShowModulesListener(this);
            StartupViewListener startupViewListener = new StartupViewListener(this);
            listStartupview.e_2 = startupViewListener;
            startupViewListener.e(listStartupview, listStartupview.V);
            // The diagnostics value comes from the "diagnostics" key, false when absent.
            cBoxDiagnostics.A(com.google.firebase.a.i_2.getBoolean("diagnostics", false));
            cBoxDiagnostics.e_2 = new MultiListener(3);
            // Set last, so the calls above do not count as changes.
            prefsInitialized = true;
        }

        @Override
        public final void E() {
            C_2 = true;
            androidx.appcompat.app.o activity = this.k();
            // The pending change flag is cleared only while an activity is attached; otherwise it
            // stays set.
            if (settingsChanged && activity != null) {
                settingsChanged = false;
            }
        }

        @Override
        public final void F() {
            C_2 = true;
            // Any pending change flag is dropped here.
            settingsChanged = false;
        }
    }
}
