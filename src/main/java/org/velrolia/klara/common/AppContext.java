/*
 * Holds the app-wide objects: a CommandQueue bound to the application context, the persisted
 * AppState, the lazily loaded PlaceList and the package version code. The constructor restores
 * AppState from private preferences as Gson JSON, reloads the selected place through the queue,
 * then gives each still-null setting a default based on the default locale's country. getModel
 * loads the places once and attaches a PlaceModelListener, so list changes reported to that
 * listener call refreshPlaces, which writes the whole list back with a SavePlacesTask. saveState
 * writes AppState under the same preference file and key the constructor reads, and savePlace
 * inserts or updates one place.
 */
package org.velrolia.klara.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class AppContext {
    /**
     * getInstance returns this field, and throws a RuntimeException while it is still null.
     */
    public static AppContext instance;
    public final Context context;
    public final CommandQueue repository;
    /**
     * Null until the first getModel call, which loads it and keeps it for later calls.
     */
    public PlaceList model;
    public final AppState state;
    /**
     * Stays 0 when the package lookup fails, and the automaticDarkMode default below then becomes
     * false.
     */
    public int versionCode;

    public static AppContext getInstance() {
        AppContext i = instance;
        if (i == null) {
            throw new RuntimeException("AppContext not initialized! Call initialize() before using it!");
        } else {
            return i;
        }
    }

    public AppContext(Context applicationContext, boolean testData) {
        context = applicationContext;
        CommandQueue queue = new CommandQueue();
        new GeoPoint(48.4, 11.98);
        new GeoPoint(51.05, 19.78);
        // The queue gets the context before its first task, the LoadPlaceTask below, is executed.
        queue.context = applicationContext;
        repository = queue;
        AppState state1;
        try {
            SharedPreferences p = context.getSharedPreferences("AppContext.PREFERENCES", Context.MODE_PRIVATE);
            // An absent preference reads as "{}", which gives an AppState with default fields. A
            // failure while parsing replaces the whole state with a new AppState. A failure while
            // loading the selected place keeps the parsed state.
            String stateStr = p.getString("PREF_STATE", "{}");
            state1 = new Gson().fromJson(stateStr, AppState.class);
            // Only a positive id is reloaded, so 0 and the negative follow-me id
            // (PlaceTO.FOLLOW_ME_PLACE_ID, -8000) leave the selected place unset.
            long spid = state1.getSelectedPlaceId();
            if (spid > 0) {
                try {
                    PlaceTO sp = (PlaceTO) repository.execute(new LoadPlaceTask(spid, 0));
                    if (sp != null) {
                        state1.setSelectedPlace(sp);
                    }
                } catch (Exception e) {
                    // the parsed settings are kept without the selected place
                }
            }
        } catch (Exception e) {
            state1 = new AppState();
        }

        this.state = state1;
        // Only a setting still null after parsing takes a locale default, so a value restored from
        // preferences always wins over the locale. For example, with country "CZ"
        // settingsShowModules becomes true.
        if (state.settingsShowModules == null) {
            state.settingsShowModules = Locale.getDefault().getCountry().equals("CZ");
        }
        if (state.unitTemperature == null) {
            // For example, country "US" gives Fahrenheit and "DE" gives Celsius. The wind speed,
            // pressure and precipitation lists below share one set of countries, and the time
            // format has its own set.
            List<String> f = Arrays.asList("US", "BS", "BZ", "KY");
            if (f.contains(Locale.getDefault().getCountry())) {
                state.unitTemperature = UnitConverter.Unit.DEGREES_FAHRENHEIT;
            } else {
                state.unitTemperature = UnitConverter.Unit.DEGREES_CELSIUS;
            }
        }
        if (state.unitWindSpeed == null) {
            List<String> f = Arrays.asList("US", "LR", "MM");
            if (f.contains(Locale.getDefault().getCountry())) {
                state.unitWindSpeed = UnitConverter.Unit.MPH;
            } else {
                state.unitWindSpeed = UnitConverter.Unit.MS;
            }
        }
        if (state.unitPressure == null) {
            List<String> f = Arrays.asList("US", "LR", "MM");
            if (f.contains(Locale.getDefault().getCountry())) {
                state.unitPressure = UnitConverter.Unit.INHG;
            } else {
                state.unitPressure = UnitConverter.Unit.HPA;
            }
        }

        if (state.unitPrecipitation == null) {
            List<String> f = Arrays.asList("US", "LR", "MM");
            if (f.contains(Locale.getDefault().getCountry())) {
                state.unitPrecipitation = UnitConverter.Unit.INH;
            } else {
                state.unitPrecipitation = UnitConverter.Unit.MMH;
            }
        }

        if (state.timeFormat == null) {
            List<String> f = Arrays.asList("US", "GB", "CA", "AU");
            if (f.contains(Locale.getDefault().getCountry())) {
                state.timeFormat = AppState.TimeFormat.H12;
            } else {
                state.timeFormat = AppState.TimeFormat.H24;
            }
        }
        PackageManager pm = context.getPackageManager();

        try {
            // versionCode is read only here, before the automaticDarkMode default that depends on
            // it.
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            this.versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (state.automaticDarkMode == null) {
            // For example, version code 18002 turns automatic dark mode on, while 18001 or a
            // failed lookup (0) leaves it off.
            state.automaticDarkMode = this.versionCode > 18001;
        }

        if (testData) {
            ForecastData.getTestForecastData();
        }

    }

    /**
     * The state, under the name the older views call.
     */
    public final AppState getAppState() {
        return state;
    }

    /**
     * The places are loaded on the first call only, by executing a LoadPlacesTask and copying its
     * list into a new LinkedList. The listeners map is created before addListener is called, and
     * the listener is attached after the list is filled.
     */
    public final PlaceList getModel() {
        if (this.model == null) {
            List<PlaceTO> list = (List<PlaceTO>) this.repository.execute(new LoadPlacesTask(0));
            PlaceList placeList = new PlaceList();
            placeList.places = new LinkedList<>();
            placeList.listeners = new HashMap<>();
            placeList.places.addAll(list);
            this.model = placeList;
            placeList.addListener(new PlaceModelListener(this));
        }
        return this.model;
    }

    public final void refreshPlaces() {
        PlaceList placeList = this.getModel();
        // Copies the current places into a new ArrayList, so the task gets the order they have at
        // this call.
        List<PlaceTO> list = new ArrayList<>(placeList.places);
        this.repository.execute(new SavePlacesTask(list));
    }

    /**
     * Serializes the whole state under "PREF_STATE", the same key the constructor parses. apply()
     * writes to disk asynchronously.
     */
    public final void saveState() {
        String stateJson = new Gson().toJson(state);
        SharedPreferences p = context.getSharedPreferences("AppContext.PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putString("PREF_STATE", stateJson);
        e.apply();
    }

    public final void savePlace(PlaceTO place) {
        // An id of 0 marks a place that is not stored yet. It gets type SAVED if it has no type,
        // and it is inserted only when isComplete holds; an incomplete place is dropped without
        // notice. A missing searchName is derived from name first.
        if (place.id == 0L) {
            if (place.placeType == null) {
                place.placeType = PlaceTO.PlaceType.SAVED;
            }
            if (place.isComplete()) {
                if (place.searchName == null) {
                    place.searchName = StringNormalizer.normalize(place.name);
                }
                try {
                    this.repository.execute(new SavePlaceTask(place, 1));
                } catch (Exception e) {
                    // a place that cannot be stored is skipped
                }
            }
        } else if (place.id > 0L && place.placeType != null) {
            this.repository.execute(new UpdatePlaceTask(place));
        }
    }

}
