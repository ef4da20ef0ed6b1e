/*
 * Sets up the app's process-wide singletons when the process starts, and refreshes remote config
 * each time the app returns to the foreground. onCreate builds them in a fixed order because later
 * steps read earlier ones: crash and RxJava error handlers, UDP logging, diagnostics, analytics, a
 * consent record migrated to a list of partner ids, remote config with XML defaults, partner
 * rollout, the HTTP connectors, notification channels, optional ads, and widget refresh. Several
 * singletons are created only when their static instance is still null, while others are replaced
 * on every launch. configurePartners reads MeteogramAdapter.instance, PartnerManager.instance and
 * the instance returned by C.d(), so it may run only after onCreate has set all three. Through
 * ResumePauseCallback, this object receives resume and pause callbacks from an
 * ActivityLifecycleObserver on the process lifecycle.
 */
package org.velrolia.klara;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.V;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.velrolia.klara.appwidget.RefreshWidgetsWorker;
import org.velrolia.klara.appwidget.KlaraNotificationManager;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Analytics;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.klara.common.DiagnosticLog;
import org.velrolia.klara.common.MeteogramAdapter;
import org.velrolia.klara.common.PreferenceChangeListener;
import org.velrolia.klara.partners.ObraZoPartner;
import org.velrolia.klara.partners.EchoBravoviaPartner;
import org.velrolia.klara.rxloader.DomainFailoverInterceptor;
import org.velrolia.klara.rxloader.GeoDataLoader;
import org.velrolia.klara.rxloader.NearestPlaceLookup;
import org.velrolia.klara.rxlocation.LocationMapper;
import org.velrolia.klara.rxloader.connector.AndroGeoConnector;
import org.velrolia.klara.rxloader.connector.VelroliaPeliasConnector;
import org.velrolia.klara.rxloader.connector.ForecastConnector;
import org.velrolia.klara.rxloader.connector.GoogleMapsConnector;
import org.velrolia.klara.rxloader.connector.IpToGeoConnector;
import org.velrolia.klara.rxloader.connector.NominatimConnector;
import org.velrolia.klara.rxloader.connector.NotificationConnector;
import org.velrolia.klara.rxloader.connector.SeznamMapyConnector;
import org.velrolia.events.EventApiPartner;
import org.velrolia.lib.ActivityLifecycleObserver;
import org.velrolia.lib.ResumePauseCallback;
import org.velrolia.lib.TlsConfigurator;
import org.velrolia.lib.UDPLogger;
import org.velrolia.lib.ads.AdConfig;
import org.velrolia.lib.ads.AdManager;
import org.velrolia.lib.ads.AnalyticsTracker;
import org.velrolia.lib.partnerproxy.Partner;
import org.velrolia.lib.partnerproxy.PartnerManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GlobApplication extends Application implements ResumePauseCallback {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * The constructor runs before onCreate, so the handlers installed here cover the window until
     * onCreate continues the setup.
     */
    public GlobApplication() {
        DelegatingExceptionHandler delegatingExceptionHandler = new DelegatingExceptionHandler();
        // The current default handler is captured before the wrapper is installed. If the next two
        // lines were swapped, the wrapper would delegate to itself.
        delegatingExceptionHandler.delegate = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(delegatingExceptionHandler);
        // RxJavaPlugins keeps a single error handler, so this one is active only until onCreate
        // installs its own.
        RxJavaPlugins.setErrorHandler(new com.google.android.material.shape.e(29));
    }

    /**
     * Copies rollout percentages from remote config integer slots 1, 5, 6 and 7 into
     * PartnerManager under the partner names used in onCreate. It then keeps the partners whose
     * percentage allowsPercentage accepts and hands that list, with the slot 8 value, to the
     * instance returned by C.d(). It is public and static, so it can be run again after new config
     * values arrive, and each run recomputes the list from scratch.
     */
    public static void configurePartners() {
        MeteogramAdapter meteogramAdapter = MeteogramAdapter.getInstance();
        PartnerManager partnerManager = PartnerManager.instance;
        partnerManager.setPercentage("eventapi", meteogramAdapter.getConfigInt(1));
        partnerManager.setPercentage("obrazo", meteogramAdapter.getConfigInt(5));
        partnerManager.setPercentage("bravovia", meteogramAdapter.getConfigInt(6));
        partnerManager.setPercentage("echo", meteogramAdapter.getConfigInt(7));
        androidx.appcompat.widget.C consentStore = androidx.appcompat.widget.C.d();
        int configInt = meteogramAdapter.getConfigInt(8);
        ArrayList arrayList = new ArrayList();
        // Partners are checked in the order of partnerManager.partners, so the stored list keeps
        // that order minus any partners that were filtered out.
        for (Partner partner : partnerManager.partners) {
            // The percentage is looked up by partner name, so every name in partners needs an
            // entry in percentages. onCreate puts 0 for each name before any percentage is set.
            if (partnerManager.allowsPercentage((Integer) partnerManager.percentages.get(partner.name))) {
                arrayList.add(partner);
            }
        }
        // Both fields are overwritten, not merged, so the defaults of 999999 and an empty list set
        // in onCreate last only until the first call.
        consentStore.a_3 = configInt;
        consentStore.c_2 = arrayList;
    }

    @Override
    public final void onResumed() {
        // On each return to the foreground, a fetch-and-activate of remote config is started
        // asynchronously, and its completion is handed to MultiListener with the adapter. With the
        // 3600 s minimum fetch interval set in onCreate, a resume within an hour of the last fetch
        // is answered from the cache.
        MeteogramAdapter meteogramAdapter = MeteogramAdapter.getInstance();
        // Any throwable raised while starting the fetch, including one from the cast of delegate,
        // is caught here, so a resume does not fail because of config.
        try {
            ((FirebaseRemoteConfig) meteogramAdapter.delegate).fetchAndActivate().addOnCompleteListener(new MultiListener(4, meteogramAdapter));
        } catch (Throwable th) {
        }
    }

    /**
     * Nothing happens on pause. Only resume triggers work.
     */
    @Override
    public final void onPaused() {
    }

    @Override
    public final void onCreate() {
        // The order of the steps below matters: FirebaseApp must be initialized before the
        // analytics and remote config instances are requested, and the consent instance, the
        // config adapter and the partner manager must all exist before configurePartners.
        super.onCreate();
        Lifecycle appLifecycle = ProcessLifecycleOwner.get().getLifecycle();
        ActivityLifecycleObserver activityLifecycleObserver = new ActivityLifecycleObserver();
        activityLifecycleObserver.listener = this;
        // Registers this object for process-wide resume and pause callbacks, which arrive through
        // onResumed and onPaused.
        appLifecycle.addObserver(activityLifecycleObserver);
        // Replaces the handler set in the constructor for the rest of the process lifetime.
        RxJavaPlugins.setErrorHandler(new MultiListener(0));
        if (AppContext.instance == null) {
            AppContext.instance = new AppContext(this, false);
        }
        Log.e("GlobApplication", "Initializing logging");
        // Builds the tag for the UDP logger as package:version:deviceId:model (device):sdk. For
        // example, if the version lookup throws, a device on SDK 30 gives
        // org.velrolia.klara:X:abc123:ModelName (codename):30, with X kept as the version.
        StringBuilder sb = new StringBuilder();
        sb.append(getPackageName());
        sb.append(":");
        String str = "X";
        try {
            str = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable th650) {
        }
        sb.append(str);
        sb.append(":");
        sb.append(IconLayout.getDeviceIdentifier(this));
        sb.append(":");
        sb.append(Build.MODEL);
        sb.append(" (");
        sb.append(Build.DEVICE);
        sb.append("):");
        sb.append(Build.VERSION.SDK_INT);
        String string = sb.toString();
        // Every log line sent over UDP carries the tag built above, and the logger sends to port
        // 2010.
        UDPLogger.initialize(string, "udplogger.example", 2010);
        Log.i("GlobApplication", "Normal mode, logging warnings and errors to UDP");
        new ThreadLocal();
        // The diagnostics state lives in static fields on a: a log, the diagnostics preferences,
        // their listener, and the enabled flag.
        com.google.firebase.a.diagnosticLog = new DiagnosticLog(this);
        com.google.firebase.a.diagnosticsPrefs = getSharedPreferences("diagnostics", Context.MODE_PRIVATE);
        // The listener is kept in a static field because SharedPreferences holds registered
        // listeners only weakly, so an unreferenced listener could be collected and stop receiving
        // changes.
        com.google.firebase.a.diagnosticsPrefs.registerOnSharedPreferenceChangeListener(com.google.firebase.a.diagnosticsListener = new PreferenceChangeListener());
        // The flag is read once here and is false when the key has never been written. Later
        // changes go through the registered listener.
        com.google.firebase.a.diagnosticsEnabled = com.google.firebase.a.diagnosticsPrefs.getBoolean("diagnostics", false);
        // Must run before FirebaseAnalytics.getInstance and FirebaseRemoteConfig.getInstance
        // below, which need an initialized default app.
        FirebaseApp.initializeApp(this);
        if (Analytics.instance == null) {
            Context applicationContext = getApplicationContext();
            Analytics analytics = new Analytics();
            analytics.firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
            // This adapter wraps analytics only to log user properties. It is not the remote
            // config adapter that later becomes MeteogramAdapter.instance.
            MeteogramAdapter meteogramAdapter = new MeteogramAdapter(analytics);
            // The user properties are set on an io thread. A failure to subscribe leaves
            // Analytics.instance below unassigned.
            Completable.fromAction(meteogramAdapter::logUserProperties).subscribeOn(Schedulers.io()).subscribe();
            Analytics.instance = analytics;
        }
        // Points the library-wide tracker at the app's Analytics, whether it was created just now
        // or earlier in the process.
        org.velrolia.lib.analytics.Analytics.tracker = Analytics.getInstance();
        getSharedPreferences("analytics", Context.MODE_PRIVATE);
        Analytics analytics2 = org.velrolia.lib.analytics.Analytics.tracker;
        // A new instance is built on every launch. The 999999 value and the empty list are
        // placeholders until configurePartners overwrites them.
        androidx.appcompat.widget.C newConsentStore = new androidx.appcompat.widget.C();
        newConsentStore.a_3 = 999999;
        newConsentStore.c_2 = Collections.EMPTY_LIST;
        SharedPreferences sharedPreferences = getSharedPreferences("ConsentManager", Context.MODE_PRIVATE);
        newConsentStore.b = sharedPreferences;
        String string2 = sharedPreferences.getString("grantedPartnerIds", "");
        HashSet hashSet = new HashSet();
        newConsentStore.d = hashSet;
        // Granted ids are stored as one comma-separated string. An empty or whitespace-only string
        // gives an empty set, and a stored value of bravovia,echo gives {bravovia, echo}.
        if (!string2.trim().isEmpty()) {
            hashSet.addAll(Arrays.asList(string2.trim().split(",")));
        }
        // Published as the shared instance before C.d() reads it on the next line and before
        // configurePartners.
        androidx.appcompat.widget.C.e = newConsentStore;
        androidx.appcompat.widget.C consentStore = androidx.appcompat.widget.C.d();
        // Partners granted by each legacy consent version
        Map.Entry[] entries = {
                new AbstractMap.SimpleEntry<>(1, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(2, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(3, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(4, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(5, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(6, Collections.singleton("bravovia")),
                new AbstractMap.SimpleEntry<>(7, Collections.singleton("bravovia"))};
        // Builds an immutable map from consent version to partner set. The duplicate-key check
        // throws only if two entries share a version, and the seven keys here are distinct.
        HashMap hashMap = new HashMap(7);
        for (int i2 = 0; i2 < 7; i2++) {
            Map.Entry entry = entries[i2];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (hashMap.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        Map unmodifiableMap = Collections.unmodifiableMap(hashMap);
        // This is the ConsentManager preferences file that was attached to the instance above.
        SharedPreferences sharedPreferences2 = (SharedPreferences) consentStore.b;
        boolean consentGiven = sharedPreferences2.getBoolean("consentGiven", false);
        int consentVersion = sharedPreferences2.getInt("consentVersion", 0);
        // Migrate the old consent flag and version to the list of granted partner ids
        if (consentGiven) {
            // Versions run from 0 up to the stored version inclusive. Versions with no entry, such
            // as 0 or anything above 7, add nothing. Example: consentVersion 3 looks up 1, 2 and
            // 3, and the set ends as {bravovia}, since the set drops duplicates.
            for (int version = 0; version <= consentVersion; version++) {
                Set set = (Set) unmodifiableMap.get(Integer.valueOf(version));
                if (set != null) {
                    ((HashSet) consentStore.d).addAll(set);
                }
            }
            // Ids already loaded from grantedPartnerIds are still in the set, so the old grants
            // and the migrated ones are written back together.
            SharedPreferences.Editor edit = sharedPreferences2.edit();
            StringBuilder sb2 = new StringBuilder();
            Iterator it = ((HashSet) consentStore.d).iterator();
            if (it.hasNext()) {
                while (true) {
                    sb2.append((CharSequence) it.next());
                    if (!it.hasNext()) {
                        break;
                    }
                    sb2.append((CharSequence) ",");
                }
            }
            // Removing consentGiven and consentVersion makes the migration run once. On the next
            // launch, consentGiven reads as false and this branch is skipped.
            edit.putString("grantedPartnerIds", sb2.toString()).remove("consentGiven").remove("consentVersion").apply();
        }
        new MultiListener(1, this);
        // This adapter wraps remote config. Once its defaults are set, it is published as
        // MeteogramAdapter.instance, which configurePartners and onResumed both read.
        MeteogramAdapter meteogramAdapter2 = new MeteogramAdapter(0);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        meteogramAdapter2.delegate = remoteConfig;
        // Fetches time out after 10 s, and a fetch within 3600 s of the last one is served from
        // the cache.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.setFetchTimeoutInSeconds(10L);
        settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
        // The settings are applied asynchronously. They are not guaranteed to be in place when the
        // following calls run.
        remoteConfig.setConfigSettingsAsync(settingsBuilder.build());
        Context context = this;
        HashMap hashMap2 = new HashMap();
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig", "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                // The defaults are parsed by hand. The current tag name is kept in str4, the text
                // of the last key in str3 and the text of the last value in str5.
                XmlPullParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String str3 = null;
                String str4 = null;
                String str5 = null;
                // Each <entry> with a <key> and a <value> child becomes one pair in hashMap2.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Every start tag updates str4, so any text that follows is attributed to
                        // the innermost open tag.
                        str4 = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            // An entry missing either its key or its value is skipped with a
                            // warning. If a key appears twice, the later value replaces the
                            // earlier one in the map.
                            if (str3 == null || str5 == null) {
                                Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has an invalid key and/or value tag.");
                            } else {
                                hashMap2.put(str3, str5);
                            }
                            // Key and value are reset after each entry, so a value cannot carry
                            // over into the next entry.
                            str3 = null;
                            str5 = null;
                        }
                        // Clearing the tag name at any end tag makes text after a closing tag,
                        // such as whitespace between elements, fall through without being read.
                        str4 = null;
                    } else {
                        if (eventType == XmlPullParser.TEXT && str4 != null) {
                            // c5 is 0 for a key tag, 1 for a value tag and -1 otherwise. The hash
                            // code is only a prefilter, and equals makes the final choice.
                            int c5 = -1;
                            int hashCode = str4.hashCode();
                            if (hashCode == 106079) {
                                if (str4.equals("key")) {
                                    c5 = 0;
                                }
                            } else if (hashCode == 111972721 && str4.equals("value")) {
                                c5 = 1;
                            }
                            if (c5 == 0) {
                                str3 = xml.getText();
                            } else if (c5 != 1) {
                                // Text inside a tag other than key or value is ignored with a
                                // warning.
                                Log.w("FirebaseRemoteConfig", "Encountered an unexpected tag while parsing the defaults XML.");
                            } else {
                                str5 = xml.getText();
                            }
                        }
                    }
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException e13) {
            // When parsing fails, the pairs read so far stay in hashMap2 and are still applied as
            // defaults below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e13);
        } catch (IOException e15) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e15);
        }
        // If parsing failed completely or the resources were missing, this call receives an empty
        // map.
        remoteConfig.setDefaultsAsync(hashMap2);
        MeteogramAdapter.instance = meteogramAdapter2;
        // The names given here are the keys that configurePartners uses for percentages and
        // filtering.
        Partner[] partnerArr = {new EventApiPartner("eventapi"), new ObraZoPartner("obrazo"), new EchoBravoviaPartner("bravovia", 1), new EchoBravoviaPartner("echo", 0)};
        if (PartnerManager.instance == null) {
            PartnerManager partnerManager = new PartnerManager();
            partnerManager.application = this;
            partnerManager.partners = partnerArr;
            // Every partner starts at 0 percent until configurePartners copies the remote values.
            partnerManager.percentages = new HashMap();
            for (int i8 = 0; i8 < 4; i8++) {
                Partner partner = partnerArr[i8];
                partnerManager.percentages.put(partner.name, 0);
            }
            SharedPreferences sharedPreferences3 = getSharedPreferences("partnerproxy", Context.MODE_PRIVATE);
            // A value of -1 means no number has been stored yet. A number from 0 to 99 is drawn
            // once and saved, so this install keeps the same cutoff on every launch.
            int magicNumber = sharedPreferences3.getInt("magicNumber", -1);
            if (magicNumber < 0) {
                magicNumber = new Random().nextInt(100);
                sharedPreferences3.edit().putInt("magicNumber", magicNumber).apply();
            }
            partnerManager.cutoff = magicNumber;
            Lifecycle partnerLifecycle = ProcessLifecycleOwner.get().getLifecycle();
            ActivityLifecycleObserver activityLifecycleObserver2 = new ActivityLifecycleObserver();
            // The manager also receives process resume and pause callbacks, through its own
            // observer.
            activityLifecycleObserver2.listener = partnerManager;
            partnerLifecycle.addObserver(activityLifecycleObserver2);
            PartnerManager.instance = partnerManager;
        }
        // Runs only now, because it needs MeteogramAdapter.instance, the instance from C.d() and
        // PartnerManager.instance, all of which are set above.
        configurePartners();
        PartnerManager partnerManager2 = PartnerManager.instance;
        for (Partner partner2 : partnerManager2.partners) {
            Integer num = (Integer) partnerManager2.percentages.get(partner2.name);
        }
        if (GeoDataLoader.instance == null) {
            GeoDataLoader geoDataLoader = new GeoDataLoader();
            geoDataLoader.application = this;
            Retrofit.Builder forecastBuilder = new Retrofit.Builder();
            // The forecast client is built only when the loader does not already hold one.
            // Otherwise the existing client is reused.
            OkHttpClient okHttpClient = geoDataLoader.forecastHttpClient;
            if (okHttpClient == null) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                // All timeouts are 20 s, and OkHttp's own retry on connection failure is turned
                // off.
                OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(false);
                // Starts on a random forecast domain
                DomainFailoverInterceptor domainFailoverInterceptor = new DomainFailoverInterceptor();
                domainFailoverInterceptor.domainIndex = new Random().nextInt(ForecastConnector.DOMAIN_LIST.length);
                // Application interceptors run in the order they were added, so the logging
                // interceptor sees each request as the failover interceptor passes it on. A pool
                // with zero idle connections and a 1 s keep-alive keeps no connections idle for
                // reuse.
                builder.addInterceptor(domainFailoverInterceptor).addInterceptor(httpLoggingInterceptor).connectionPool(new ConnectionPool(0, 1L, TimeUnit.SECONDS));
                // TLS is configured on the builder before build, since build copies the builder's
                // settings.
                TlsConfigurator.configureTls(builder);
                okHttpClient = builder.build();
                geoDataLoader.forecastHttpClient = okHttpClient;
            }
            // Only the forecast connector uses this dedicated client. The other connectors use the
            // loader's general client or its geo client. Each Retrofit instance uses the RxJava 2
            // call adapter and the Gson converter, so connector methods return Rx types with JSON
            // bodies.
            geoDataLoader.forecastConnector = forecastBuilder.client(okHttpClient).baseUrl(ForecastConnector.SERVER_BASE_URL).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(ForecastConnector.class);
            geoDataLoader.googleMapsConnector = new Retrofit.Builder().client(geoDataLoader.getHttpClient()).baseUrl("https://maps.googleapis.com/maps/api/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(GoogleMapsConnector.class);
            geoDataLoader.andGeoConnector = new Retrofit.Builder().client(geoDataLoader.getGeoHttpClient()).baseUrl("http://geo.example").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(AndroGeoConnector.class);
            geoDataLoader.ipToGeoConnector = new Retrofit.Builder().client(geoDataLoader.getHttpClient()).baseUrl("http://ip-api.com/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(IpToGeoConnector.class);
            geoDataLoader.notificationConnector = new Retrofit.Builder().client(geoDataLoader.getHttpClient()).baseUrl(NotificationConnector.SERVER_BASE_URL).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(NotificationConnector.class);
            geoDataLoader.nominatimConnector = new Retrofit.Builder().client(geoDataLoader.getGeoHttpClient()).baseUrl("https://nominatim.openstreetmap.org/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(NominatimConnector.class);
            geoDataLoader.seznamMapyConnector = new Retrofit.Builder().client(geoDataLoader.getGeoHttpClient()).baseUrl("https://api.mapy.cz/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(SeznamMapyConnector.class);
            VelroliaPeliasConnector velroliaPeliasConnector = new Retrofit.Builder().client(geoDataLoader.getGeoHttpClient()).baseUrl("http://1.pelias.example/v1/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(VelroliaPeliasConnector.class);
            geoDataLoader.peliasConnector = velroliaPeliasConnector;
            // The three connectors are passed to V in the order Google Maps, Seznam Mapy, then
            // Pelias.
            geoDataLoader.autocompleteProviders = new V(geoDataLoader.googleMapsConnector, geoDataLoader.seznamMapyConnector, velroliaPeliasConnector);
            // Four lookups are attached to placeLookup, each with a back-reference to it, its own
            // connector and a different integer argument. They go into the fields cache, context,
            // helper and store.
            com.valnetia.sdk.SdkManager placeLookup = new com.valnetia.sdk.SdkManager();
            NearestPlaceLookup nearestPlaceLookup = new NearestPlaceLookup(placeLookup, 2);
            nearestPlaceLookup.connector = geoDataLoader.googleMapsConnector;
            placeLookup.cache = nearestPlaceLookup;
            NearestPlaceLookup nearestPlaceLookup2 = new NearestPlaceLookup(placeLookup, 3);
            nearestPlaceLookup2.connector = geoDataLoader.nominatimConnector;
            placeLookup.context = nearestPlaceLookup2;
            NearestPlaceLookup nearestPlaceLookup3 = new NearestPlaceLookup(placeLookup, 0);
            nearestPlaceLookup3.connector = geoDataLoader.andGeoConnector;
            placeLookup.helper = nearestPlaceLookup3;
            NearestPlaceLookup nearestPlaceLookup4 = new NearestPlaceLookup(placeLookup, 1);
            nearestPlaceLookup4.connector = geoDataLoader.peliasConnector;
            placeLookup.store = nearestPlaceLookup4;
            geoDataLoader.placeLookup = placeLookup;
            // The loader is published only after all of its connectors and lookups are in place.
            GeoDataLoader.instance = geoDataLoader;
        }
        // The shared V instance is created once per process and gets this application and a
        // LocationMapper that points back to it.
        if (V.f == null) {
            V v = new V(28, false);
            v.c_2 = new MultiListener(7);
            v.d_2 = new LocationMapper(v, 0);
            v.b_3 = this;
            V.f = v;
        }
        if (KlaraNotificationManager.instance == null) {
            KlaraNotificationManager notificationManager = new KlaraNotificationManager();
            notificationManager.preferences = getSharedPreferences("KlaraNotificationManager", Context.MODE_PRIVATE);
            KlaraNotificationManager.instance = notificationManager;
        }
        // The forecast cache starts with an empty in-memory map, backed by its own preferences
        // file.
        if (ForecastCache.instance == null) {
            ForecastCache forecastCache = new ForecastCache();
            forecastCache.entries = new HashMap();
            forecastCache.preferences = getSharedPreferences("ForecastCache", Context.MODE_PRIVATE);
            ForecastCache.instance = forecastCache;
        }
        // Creates one channel per OperationType value, using the constant's name as the channel
        // id, and all of them share one title and description. Channels exist only from API 26, so
        // older devices skip this step. Creating a channel that already exists only updates its
        // name and description, so running this on every launch is harmless.
        for (OperationType operationType : OperationType.values()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
                NotificationChannel channel = new NotificationChannel(operationType.name(), getString(R.string.notification_channel_operations), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(getString(R.string.notification_channel_operations_desc));
                notificationManager.createNotificationChannel(channel);
            }
        }
        OkHttpClient okHttpClient2 = new OkHttpClient();
        String deviceIdentifier = IconLayout.getDeviceIdentifier(getApplicationContext());
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        // The tracker identifies itself with the same device identifier that goes into the UDP log
        // tag.
        analyticsTracker.clientId = deviceIdentifier;
        analyticsTracker.application = "org.velrolia.klara";
        analyticsTracker.client = okHttpClient2;
        // Reads the ads flag from the active remote config first, then from the defaults
        // The active remote value wins when it is a boolean. Otherwise the default from the
        // defaults XML is used, and if neither parses, ads stay off.
        boolean adsEnabled = ((FirebaseRemoteConfig) MeteogramAdapter.getInstance().delegate).getBoolean("ads_velrolia_enabled");
        // All ad setup is inside one try block. Any exception leaves ads with enabled unassigned,
        // because the assignment to enabled is the last step.
        if (adsEnabled) {
            Context applicationContext2 = getApplicationContext();
            try {
                String packageName = applicationContext2.getPackageName();
                Integer versionCode = null;
                try {
                    versionCode = applicationContext2.getPackageManager().getPackageInfo(applicationContext2.getPackageName(), 0).versionCode;
                } catch (Exception e26) {
                }
                // If the version code cannot be read, it is sent as 0.
                Integer appVersion = versionCode == null ? Integer.valueOf(0) : versionCode;
                OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
                TlsConfigurator.configureTls(builder2);
                OkHttpClient build = builder2.build();
                File file = new File(applicationContext2.getFilesDir(), "ads");
                AdManager adManager = AdManager.INSTANCE;
                adManager.appId = packageName;
                adManager.context = applicationContext2;
                adManager.client = build;
                adManager.cacheDir = file;
                adManager.appVersion = appVersion;
                adManager.baseUrl = "https://ads.example";
                adManager.prefs = applicationContext2.getSharedPreferences("org.velrolia.meteorlib.ads.PREF_FILE_NAME", Context.MODE_PRIVATE);
                File file2 = new File(file.toString());
                // If the ads path exists as a regular file, the IOException ends the ad setup
                // through the outer catch. Otherwise the directory is created, and the result of
                // mkdirs is not checked.
                if (file2.exists()) {
                    if (!file2.isDirectory()) {
                        throw new IOException("Specified directory seems to be a file!");
                    }
                } else {
                    file2.mkdirs();
                }
                AdConfig adConfig;
                // The saved settings are read while holding the adManager lock. A missing
                // preference and JSON that fails to parse both leave adConfig null.
                synchronized (adManager) {
                    String string3 = adManager.prefs.getString("org.velrolia.meteorlib.ads.PREF_SETTINGS", null);
                    adConfig = null;
                    if (string3 != null) {
                        try {
                            adConfig = _COROUTINE.a.l().fromJson(string3, AdConfig.class);
                        } catch (Exception e33) {
                        }
                    }
                }
                adManager.config = adConfig;
                AdManager adManager2 = AdManager.INSTANCE;
                // When no saved config could be loaded, a new one is created, and its shown
                // timestamp is set to the current time.
                if (adManager2.config == null) {
                    AdConfig adConfig2 = new AdConfig();
                    adConfig2.resetStartsFromLastAd();
                    adConfig2.setShownTimestamp(System.currentTimeMillis());
                    adManager2.config = adConfig2;
                }
                adManager2.instanceId = IconLayout.getDeviceIdentifier(adManager2.context);
                adManager2.tracker = analyticsTracker;
                // Ads are switched on only after the config, instance id and tracker are all set.
                adManager2.enabled = true;
            } catch (Exception e34) {
            }
        }
        // The periodic widget refresh is scheduled on every launch.
        RefreshWidgetsWorker.schedulePeriodicRefresh(this);
    }
}
