/*
 * Runs one autocomplete query against one of three backends, chosen by kind: 0 for the Pelias
 * connector, 1 for Google Maps and any other value for Seznam Mapy. connector must hold the
 * matching connector type before search is called, because it is cast per kind. search reads the
 * query text from the session's b_3 and the session id from c_2, and logs an analytics event
 * carrying the id. It returns a Single that fetches on the io scheduler and passes the response
 * through that backend's mapper.
 */
package org.velrolia.klara.rxloader;

import android.util.Pair;

import androidx.appcompat.app.V;

import com.google.gson.Gson;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.velrolia.klara.common.Analytics;
import org.velrolia.klara.common.AnalyticsParam;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.SeznamMapyAutocompleteConfig;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;
import org.velrolia.klara.rxloader.mapper.GoogleAutocompleteMapper;
import org.velrolia.klara.rxloader.mapper.PeliasResultMapper;
import org.velrolia.klara.rxloader.mapper.SeznamSuggestMapper;

public final class AutocompleteProvider {
    public final int kind;
    /**
     * Untyped; if it does not hold the connector class matching kind, search fails with a
     * ClassCastException.
     */
    public Object connector;

    public AutocompleteProvider(int kind) {
        this.kind = kind;
    }

    public final Single search(V session) {
        switch (kind) {
            case 0: {
                // Event codes differ per backend: 3 here, 4 for Google and 11 for Seznam.
                Analytics.getInstance()
                        .logEvent(3, new Pair<>(AnalyticsParam.autocomplete_session, (String) session.c_2));
                Single suggestions = ((VelroliaPeliasConnector) connector)
                        .suggest((String) session.b_3, Locale.getDefault().getLanguage())
                        .subscribeOn(Schedulers.io());
                // flatMap rather than map, because PeliasResultMapper returns another Single.
                return suggestions.flatMap(new PeliasResultMapper());
            }
            case 1: {
                Analytics.getInstance()
                        .logEvent(4, new Pair<>(AnalyticsParam.autocomplete_session, (String) session.c_2));
                // Google also receives the session id as a third argument.
                Single suggestions = ((GoogleMapsConnector) connector)
                        .getSuggestedPlaces((String) session.b_3, Locale.getDefault().getLanguage(), (String) session.c_2)
                        .subscribeOn(Schedulers.io());
                return suggestions.map(new GoogleAutocompleteMapper());
            }
            default: {
                // The Seznam request template comes from remote config as JSON. A parse error, or
                // an empty config for which Gson returns null, falls back to the defaults below.
                String configJson = ((FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate)
                        .getString("geo_seznam_autocomplete_config");
                SeznamMapyAutocompleteConfig configAll;
                try {
                    configAll = new Gson().fromJson(configJson, SeznamMapyAutocompleteConfig.class);
                    if (configAll == null) {
                        throw new IllegalStateException("Empty autocomplete config");
                    }
                } catch (Exception e) {
                    // Default template: phrase and lang placeholders, a count of 5, and the
                    // street_cz category listed for exclusion.
                    configAll = new SeznamMapyAutocompleteConfig();
                    configAll.params = new HashMap<>();
                    configAll.params.put("phrase", "${phrase}");
                    configAll.params.put("lang", "${lang}");
                    configAll.params.put("count", String.valueOf(5));
                    configAll.excludeCategories = Collections.singleton("street_cz");
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // Fills the placeholders in each template value: ${phrase} becomes the query and
                // ${lang} becomes the device language. For example, query "Brno" with language cs
                // turns {"phrase":"${phrase}","lang":"${lang}"} into
                // {"phrase":"Brno","lang":"cs"}.
                for (Map.Entry<String, String> config : configAll.params.entrySet()) {
                    String asString = config.getValue()
                            .replace("${phrase}", (String) session.b_3)
                            .replaceAll("\\$\\{lang\\}", Locale.getDefault().getLanguage());
                    params.put(config.getKey(), asString);
                }

                Analytics.getInstance()
                        .logEvent(11, new Pair<>(AnalyticsParam.autocomplete_session, (String) session.c_2));

                Single suggestions = ((SeznamMapyConnector) connector)
                        .suggest("https://api.mapy.cz/suggest/", params)
                        .subscribeOn(Schedulers.io());
                SeznamSuggestMapper mapper = new SeznamSuggestMapper();
                // The whole config is handed to the mapper so it can apply the excluded
                // categories.
                mapper.filter = configAll;
                return suggestions.map(mapper);
            }
        }
    }
}
