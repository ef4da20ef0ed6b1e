/*
 * Wraps one Firebase Remote Config instance for the app. The private constructor applies default
 * settings and the bundled XML defaults, then starts an asynchronous fetch; when that succeeds it
 * activates the fetched values and logs every key. init() must run before getInstance(), which
 * throws otherwise. The typed getters read flags, a JSON object and comma-separated provider lists
 * from whatever values are active, so before activation finishes they return the defaults or
 * values activated earlier.
 */
package org.velrolia.klara.common;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import org.velrolia.klara.R;
import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;

public class Config {

    /**
     * Set only by init(); each init() call replaces it with a new instance that starts another
     * fetch.
     */
    private static Config _INSTANCE;
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    private MLogger log = MLog.getInstance(Config.class);

    private Config() {
        log.debug("Config init started");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The Firebase default minimum fetch interval is non-zero, so the developer branch below
        // is taken only if settings set it to 0.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If the settings allow fetching at any time (developer setup) reduce cacheExpiration to 0
        // so that each fetch goes to the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds() == 0) {
            cacheExpiration = 0;
        }
        // The fetch runs asynchronously, so the constructor returns before any remote value is
        // active.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        log.debug("remote config fetched ok");
                        // Fetched values are not visible to the getters until activate() is
                        // called.
                        mFirebaseRemoteConfig.activate();
                        dump();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        log.error("error while fetching remote config" + e.getMessage(), e);
                    }
                });
        log.debug("Config init end");
    }

    public static void init() {
        _INSTANCE = new Config();
    }

    /**
     * Throws IllegalStateException rather than creating the instance lazily, so callers fail fast
     * if init() was skipped.
     */
    public static Config getInstance() {
        if (_INSTANCE == null) {
            throw new IllegalStateException("Config.init was not called!");
        }
        return _INSTANCE;
    }

    private void dump() {
        for (String key : mFirebaseRemoteConfig.getKeysByPrefix("")) {
            log.debug("remote config: " + key + " = " + mFirebaseRemoteConfig.getValue(key).asString());
        }
    }

    public boolean isGoogleAutocompleteEnabled() {
        return mFirebaseRemoteConfig.getBoolean("geo_google_enabled");
    }
    public boolean isGoogleReverseEnabled() {
        return mFirebaseRemoteConfig.getBoolean("geo_google_reverse_enabled");
    }

    public boolean isAndroAdsEnabled() {
        return mFirebaseRemoteConfig.getBoolean("ads_velrolia_enabled");
    }

    /**
     * Any exception from Gson while parsing the JSON string falls back to the class's default
     * configuration instead of propagating.
     */
    public SeznamMapyAutocompleteConfig getSeznamMapyAutocompleteConfig() {
        String configJson = mFirebaseRemoteConfig.getString("geo_seznam_autocomplete_config");
        SeznamMapyAutocompleteConfig config;
        try {
            config = new Gson().fromJson(configJson, SeznamMapyAutocompleteConfig.class);
        } catch (Exception e) {
            config = SeznamMapyAutocompleteConfig.getDefault();
        }
        return config;
    }

    /**
     * Splits on commas and trims the whitespace around them, e.g. "a , b,c" gives ["a", "b", "c"];
     * an empty string gives a single empty element, not an empty array.
     */
    public String[] getGlobalAutocompleteProviders() {
        String providers = mFirebaseRemoteConfig.getString("geo_global_autocomplete_providers");
        if (providers == null) {
            return new String[0];
        }
        return providers.split("\\s*,\\s*");
    }

    public String[] getReverseGeoProviders() {
        String providers = mFirebaseRemoteConfig.getString("geo_reverse_providers");
        if (providers == null) {
            return new String[0];
        }
        return providers.split("\\s*,\\s*");
    }

}
