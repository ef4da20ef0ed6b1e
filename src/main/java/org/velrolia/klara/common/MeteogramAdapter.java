/*
 * Wraps one delegate object whose type depends on the calling method. It is read as a search
 * string in loadPlaces, as a date format for JSON, as FirebaseRemoteConfig in getConfigInt, as
 * Analytics in logUserProperties and as ForecastData in the MeteogramData methods. An instance
 * therefore supports only the methods that match what it was built with, and any other cast throws
 * ClassCastException. The no-argument constructor supplies the Prague-zone date format that
 * ForecastCache uses to save and load forecasts.
 */
package org.velrolia.klara.common;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Adapts the long-term forecast of ForecastData to the MeteogramData interface.
 */

public final class MeteogramAdapter implements MeteogramData, PlaceQuery {

    public static MeteogramAdapter instance;

    public Object delegate;

    public static MeteogramAdapter getInstance() {
        MeteogramAdapter instance = MeteogramAdapter.instance;
        if (instance == null) {
            throw new IllegalStateException("Config.init was not called!");
        }
        return instance;
    }


    @Override
    public Object loadPlaces(PlacesDbHelper d) {
        // An empty normalized filter returns an empty list without touching the database.
        String filter = StringNormalizer.normalize(((String) delegate));
        List<PlaceTO> result;
        if (filter.length() == 0) {
            result = Collections.emptyList();
        } else {

            String fq;
            if (TextUtils.isEmpty(filter)) {
                fq = filter;
            } else {
                // Each space-separated word becomes a full-text prefix term, so "pra ha" turns
                // into the match expression "pra* ha*".
                StringBuilder b = new StringBuilder();
                String quoted = filter;
                String[] tokens = TextUtils.split(quoted, " ");
                for (String st : tokens) {
                    b.append(st);
                    b.append("* ");
                }
                fq = b.toString().trim();
            }


            // Soft-deleted places are left out, and results come most-used first, with ties broken
            // by the most recent use.
            Cursor c = d.db.rawQuery("select " + PlacesDbHelper.selectColumns() + ", offsets(places_fts) as offsets from " + "places_fts" + " as f join " + "places" + " as p on f.place_id = p.id where p.delflag=0 and f.searchName match ? order by p.usedCount desc, p.usedTime desc", new String[]{fq});
            c.getCount();
            result = new ArrayList<PlaceTO>();
            String[] parts = TextUtils.split(filter, " ");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                PlaceTO to = PlacesDbHelper.fromCursor(c);
                if (to.matchedSubstrings != null) {
                    for (PlaceTO.SubstringTO ss : to.matchedSubstrings) {
                        for (String part : parts) {
                            // For each matched substring whose position lies inside searchName,
                            // its length is set to the length of a query word that starts there.
                            // The last word that matches wins; for searchName "praha", index 0 and
                            // word "pra", the length becomes 3.
                            if (to.searchName.length() > ss.idx && to.searchName.substring(ss.idx).startsWith(part)) {
                                if (part.length() > 0) {
                                    ss.length = part.length();
                                }
                            }
                        }
                    }
                }
                result.add(to);

            }
            c.close();
        }
        return result;
    }

    public MeteogramAdapter(Object delegate) {
        super();
        this.delegate = delegate;
    }

    /**
     * Dates are written and read in the Europe/Prague zone with a numeric offset, whatever the
     * device zone is.
     */
    public MeteogramAdapter() {
        super();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        this.delegate = sdf;
    }

    /**
     * Leaves delegate null, so every method that uses it throws.
     */
    public MeteogramAdapter(int unused) {
    }

    public <T> Object fromJson2(Class<T> cls, String data) {
        // Date fields are read with this instance's date format, so it must come from the
        // no-argument constructor.
        T obj = new JsonDeserializer((SimpleDateFormat) delegate).deserialize(data, cls);
        return obj;
    }

    /**
     * The remote value counts only if it parses as an int; an empty or non-numeric string falls
     * through to the built-in defaults.
     */
    public int getConfigInt(int key) {
        String value;
        FirebaseRemoteConfig cfg = (FirebaseRemoteConfig) delegate;


        TreeSet treeSet = new TreeSet();
        // Keys of the active and the default configs are merged. The remote value is used only
        // when the key appears in one of them.
        treeSet.addAll(cfg.getKeysByPrefix(""));
        if (treeSet.contains(com.google.firebase.installations.remote.e.b(key))) {
            value = cfg.getString(com.google.firebase.installations.remote.e.b(key));
        } else {
            value = "";
        }
        if (!"".equals(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception err) {
                //nop
            }
        }

        // The defaults are 86400 for key 8 and 0 for keys 1 to 7; any other key with no usable
        // remote value throws NullPointerException.
        switch (key) {
            case 8: {
                return 86400;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                return 0;
            }
            default:
                throw null;
        }
    }


    public String toJson2(Serializable data) {
        String json = new JsonDeserializer((SimpleDateFormat) delegate).serialize(data);
        return json;
    }

    public void logUserProperties() {
        Analytics analytics = (Analytics) delegate;
        AppState appState;
        Faces currentFace;
        try {
            // Returns quietly when there is no app state yet or reading it throws, so no
            // properties are set.
            appState = AppContext.getInstance().state;
            if (appState == null) {
                return;
            }
            currentFace = appState.getFace();
        } catch (Exception e) {
            return;
        }

        FirebaseAnalytics fa = analytics.firebaseAnalytics;

        // Each property is set only when its source is non-null. One exception skips all the
        // properties after it, because the whole block shares a single catch.
        try {
            if (currentFace != null) {
                fa.setUserProperty("skin_name", appState.getFace().getCode());
            }
            if (appState.startupView != null) {
                fa.setUserProperty("init_page", appState.startupView.name());
            }
            if (appState.myPlacesChartType != null) {
                fa.setUserProperty("favorites_type", appState.myPlacesChartType.name());
            }

            PlaceList model = AppContext.getInstance().getModel();
            if (model != null) {
                StringBuilder append = new StringBuilder();
                int length;
                // PlaceList's methods are synchronized on the list itself, so taking its monitor
                // here reads the size under the same lock.
                synchronized (model) {
                    length = model.places.size();
                }
                fa.setUserProperty("favorites_count", append.append(length).append("").toString());

            }
        } catch (Exception e) {
        }
    }


    @Override
    public int getForecastLength() {
        return ((ForecastData) delegate).getLongTermForecastLength();
    }

    @Override
    public int getForecastStepHours() {
        return ((ForecastData) delegate).getLongTermForecastStepHours();
    }

    @Override
    public Date getForecastTime() {
        return ((ForecastData) delegate).getLongTermForecastStartTime();
    }


    @Override
    public String[] getWeatherIconNames() {
        return ((ForecastData) delegate).getLongTermForecastWeatherIconNames();
    }


    @Override
    public Float getParamValue(int idx, MeteogramParameter param) {
        return ((ForecastData) delegate).getLongTermParamValue(idx, param);
    }

    @Override
    public Map<MeteogramParameter, float[]> getParameterValues() {
        return ((ForecastData) delegate).getLongTermForecastParameterValues();
    }

    @Override
    public Float min(MeteogramParameter p) {
        return ((ForecastData) delegate).longTermMin(p);
    }

    @Override
    public Float max(MeteogramParameter p) {
        return ((ForecastData) delegate).longTermMax(p);
    }

    @Override
    public boolean[] getIsNight() {
        return ((ForecastData) delegate).getLongTermIsNight();
    }

    @Override
    public int getPressureTendencyIntensity(float pressureTendency) {
        return ((ForecastData) delegate).getPressureTendencyIntensity(pressureTendency);
    }

    @Override
    public int[] getPrecipitationType() {
        return ((ForecastData) delegate).getLongTermPrecipitationType();
    }

    @Override
    public int getCurrentTimeIndex() {
        // Always 0, whatever the delegated forecast holds.
        return 0;
    }

    @Override
    public int getRainIntensity(float rising) {
        return ((ForecastData) delegate).getRainIntensity(rising);
    }


}
