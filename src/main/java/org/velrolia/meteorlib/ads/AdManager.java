/*
 * Singleton that fetches an ad list from a server, keeps it in an AdConfig saved as JSON in
 * SharedPreferences, downloads each ad's zip into a directory named by its id, and opens
 * AdActivity for the best eligible ad. init must run first: it fills the singleton's fields and
 * sets initialized, which several entry points check before acting. mainActivityStart counts
 * starts and calls loadNewAdds once the update interval has passed. The reply goes through
 * processNewAds, whose downloads mark ads ACTIVE via updateContentState, and tryToShowAd then
 * picks among the ACTIVE ads. AdConfig is changed both by callers and on OkHttp callback threads,
 * and most methods that change it are synchronized on the instance.
 */
package org.velrolia.meteorlib.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velrolia.MLog;
import org.velrolia.MLogger;
import org.velrolia.meteorlib.FileUtil;
import org.velrolia.meteorlib.IdUtil;

/**
 * Manages advertisments fetching, storage and display
 */
public class AdManager {

    private static final MLogger logger = MLog.getInstance(AdManager.class);

    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000. The l suffix makes the product a long.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 24 * 60 * 60 * 1000l;
    private static final String ADS_SERVER_BASE_URL = "https://ads.example";
    private static final String PREF_FILE_NAME = "org.velrolia.meteorlib.ads.PREF_FILE_NAME";

    private static final String PREF_INSTANCE_ID = "org.velrolia.meteorlib.ads.PREF_INSTANCE_ID";
    private static final String PREF_SETTINGS = "org.velrolia.meteorlib.ads.PREF_SETTINGS";
    /**
     * Thirty minutes, 1,800,000 ms. mainActivityStart does not count a start this close to the
     * previous one.
     */
    private final long ACTIVITY_START_INTERVAL = 30 * 60 * 1000L;

    /**
     * Created when the class loads, so getInstance never returns null, but its fields stay empty
     * until init succeeds.
     */
    private static AdManager instance = new AdManager();

    private AdCallback adCallback;
    private AdConfig adConfig;

    private long updateInterval = DEFAULT_UPDATE_INTERVAL;

    private OkHttpClient httpClient;
    private String appName;
    private int appVersion;
    private String adServerUrl;
    private File baseStorageDir;
    private Context context;
    private String instanceId;
    private SharedPreferences sharedPrefs;
    /**
     * Set only as the last step of a successful init; an exception or an SDK below 9 leaves it
     * false.
     */
    private boolean initialized;


    public interface AdCallbackBuilder {

        AdCallback build(OkHttpClient httpClient, String adServerUrl);

    }

    /**
     * Event hooks invoked through the on* and error wrappers below. Those wrappers catch any
     * Exception a hook throws, so ad processing continues.
     */
    public interface AdCallback {

        void adSetChanged();

        void adDisplayed(String adId);

        void adReaction(String adId, Object... params);

        void error(String message, Throwable t);

    }

    /**
     * Uses the default server, a one-day refresh interval and no callback; the full overload fills
     * in every other field.
     */
    public static void init(Context ctx) {
        init(ctx, null, null, null, null, DEFAULT_UPDATE_INTERVAL, ADS_SERVER_BASE_URL, null);
    }

    public static void init(Context ctx, String serverUrl, AdCallback cb) {
        init(ctx, null, null, null, null, DEFAULT_UPDATE_INTERVAL, serverUrl, cb);
    }

    public static void init(Context ctx, OkHttpClient client, String serverUrl, AdCallback cb) {
        init(ctx, null, null, client, null, DEFAULT_UPDATE_INTERVAL, serverUrl, cb);
    }

    /**
     * Fills defaults: the package name for appName, the manifest versionCode or 0 for appVersion,
     * a new OkHttpClient, and an ads directory under the app's files directory. sharedPrefs must
     * be set before loadAdConfig, which reads from it. adCallback is assigned near the end, so a
     * failure before then reports through whatever callback the singleton already held, which is
     * none on the first init.
     */
    public static void init(Context ctx, String appName, Integer appVersion, OkHttpClient httpClient, File baseStorageDir, long updateInterval, String adServerUrl, AdCallback cb) {
        try {
            if (Build.VERSION.SDK_INT < 9) {
                logger.error("init: SDK under 9, OKHttp not supported, ADS will not work");
            } else {
                if (appName == null || appName.length() == 0) {
                    appName = ctx.getPackageName();
                }
                if (appVersion == null) {
                    try {
                        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                        appVersion = packageInfo.versionCode;
                    } catch (Exception e) {
                        logger.debug("Error getting app version");
                    }
                    // Reached when getPackageInfo threw and appVersion is still null.
                    if (appVersion == null) {
                        appVersion = 0;
                    }
                }
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
                if (baseStorageDir == null) {
                    baseStorageDir = new File(ctx.getFilesDir(), "ads");
                }
                instance.appName = appName;
                instance.context = ctx;
                instance.httpClient = httpClient;
                instance.baseStorageDir = baseStorageDir;
                instance.updateInterval = updateInterval;
                instance.appVersion = appVersion;
                instance.adServerUrl = adServerUrl;
                instance.sharedPrefs = ctx.getSharedPreferences(PREF_FILE_NAME, 0);
                FileUtil.openDir(baseStorageDir.toString());
                // A missing or unreadable stored config yields null, which is replaced by a fresh
                // one.
                instance.adConfig = instance.loadAdConfig();
                if (instance.adConfig == null) {
                    instance.adConfig = createNewAdConfig();
                }
                instance.instanceId = instance.getDeviceId();
                instance.adCallback = cb;
                instance.initialized = true;
            }

        } catch (Exception e) {
            logger.error("Error init()", e);
            instance.error("Ad manager initialization error", e);

        }
    }

    public String getDeviceId() {
        return IdUtil.getDeviceId(context);
    }

    /**
     * Starts the counter at zero and records a show at the current time, so waitSeconds are
     * measured from creation. startedTimestamp and lastUpdateDate stay 0, so the first
     * mainActivityStart counts a start and triggers a fetch.
     */
    private static AdConfig createNewAdConfig() {
        AdConfig ret = new AdConfig();
        ret.resetStartsFromLastAd();
        ret.setShownTimestamp(System.currentTimeMillis());
        return ret;
    }


    public void setAdCallback(AdCallback cb) {
        this.adCallback = cb;
    }

    /**
     * Passes the ad id and storage path as extras. FLAG_ACTIVITY_NEW_TASK is required because the
     * stored context need not be an Activity. A null ad or an uninitialized manager does nothing.
     */
    private void doShowAd(Ad ad) {
        if (initialized) {
            if (ad != null) {
                logger.debug("_____________Showing AD: " + ad.getId());


                Intent intent = new Intent(context, AdActivity.class);
                intent.putExtra("ad-id", ad.getId());
                intent.putExtra("ads-path", baseStorageDir.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Shows the ad with this id regardless of eligibility, without touching the shown timestamp,
     * the counter or the ad's state; an unknown id does nothing.
     */
    public void showAd(String adId) {
        AdConfig ac = getAdConfig();
        Ad ad = ac.asdAsIdMap().get(adId);
        doShowAd(ad);
    }

    /**
     * The start timestamp is overwritten on every call, so the 30-minute gap is measured from the
     * previous call, whether or not that call was counted. After a call at minute 0, calls at
     * minutes 20 and 45 are not counted, because each falls within 30 minutes of the one before.
     */
    public synchronized void mainActivityStart() {
        if (initialized) {
            try {
                AdConfig ac = getAdConfig();
                long lastStart = ac.getStartedTimestamp();
                ac.setNowAsStartedTimestamp();
                if (lastStart + ACTIVITY_START_INTERVAL < ac.getStartedTimestamp()) {
                    ac.incStartsFromLastAd();
                    logger.debug("Incrementing starts..." + ac.getStartsFromLastAd());

                    // first check for new ads
                    long lastUpdate = ac.getLastUpdateDate();
                    // Fires an asynchronous fetch. lastUpdateDate is set only when a reply is
                    // processed, so a failed fetch is retried at the next counted start.
                    if ((lastUpdate + updateInterval) < System.currentTimeMillis()) {
                        logger.debug("Going to load new ads");
                        loadNewAdds();
                    } else {
                        logger.debug("Not yet time to load new ads");
                    }
                    // Only counted starts are saved here; an uncounted start's new timestamp stays
                    // in memory until a later save.
                    saveAdConfig();
                }
            } catch (Exception e) {
                logger.error("Error mainActivityStart()", e);
                error("mainActivityStart dispaly error", e);
            }
        }
    }


    /**
     * Shows the first ad of the priority-sorted eligible list, then records the show time and
     * zeroes the start count, so every ad's wait rules begin again.
     */
    public synchronized void tryToShowAd() {
        if (initialized) {
            try {
                AdConfig ac = getAdConfig();
                if (ac != null) {
                    logger.debug("Attempt to show add: " + ac);
                    List<Ad> adToShow = getAdsToShow(ac);
                    if (adToShow != null && !adToShow.isEmpty()) {
                        Ad theAd = adToShow.get(0);
                        doShowAd(theAd);
                        ac.setShownTimestamp(System.currentTimeMillis());
                        ac.resetStartsFromLastAd();
                        // A non-recurrent ad leaves ACTIVE and from then on fails the eligibility
                        // check; a recurrent ad stays ACTIVE and can appear again once its waits
                        // pass.
                        if (!theAd.isRecurent()) {
                            theAd.setState(Ad.AdState.SHOWN);
                        }
                        saveAdConfig();
                    } else {
                        logger.debug("No Ads to show yet");
                    }
                }
            } catch (Exception e) {
                logger.error("Error processting tryToShowAd()", e);
                error("AD dispaly error", e);
            }
        }
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }


    /**
     * An ad qualifies only when all of these hold: it is not expired, it is ACTIVE, now lies
     * strictly between validFrom and validTo, more whole seconds than waitSeconds have passed
     * since the last show, at least waitExecutions starts were counted, and none of its blocking
     * apps is installed. Example: an ad with waitSeconds 60 and waitExecutions 3, checked 90 s
     * after a show with 2 starts counted, is excluded by the start count.
     */
    private List<Ad> getAdsToShow(AdConfig ac) {
        Date now = new Date();
        long secFromLastShow = (System.currentTimeMillis() - ac.getShownTimestamp()) / 1000;
        List<Ad> actives = new ArrayList<>();
        for (Ad ad : ac.getAds()) {
            if (!ad.isExpired() && ad.getState() == Ad.AdState.ACTIVE && ad.getValidFrom().before(now) && ad.getValidTo().after(now)
                    && secFromLastShow > ad.getWaitSeconds() && ac.getStartsFromLastAd() >= ad.getWaitExecutions()
                    && appsNotInstaled(ad.getDontShowIfAppsInstaled())) {
                actives.add(ad);
            }
        }
        if (!actives.isEmpty()) {
            // Sorts by descending priority, with null read as 0, so 5, null, 2 becomes 5, 2, null.
            // Equal priorities keep the HashSet's unspecified order.
            Collections.sort(actives, new Comparator<Ad>() {
                @Override
                public int compare(Ad lhs, Ad rhs) {
                    Integer p1 = lhs.getPriority();
                    Integer p2 = rhs.getPriority();
                    if (p1 == null) {
                        p1 = 0;
                    }
                    if (p2 == null) {
                        p2 = 0;
                    }
                    return p2.compareTo(p1);
                }
            });
        }
        return actives;
    }

    /**
     * True when the set is null or empty, or when no listed package is installed; the loop stops
     * at the first installed one.
     */
    private boolean appsNotInstaled(Set<String> appNames) {
        boolean ok = true;
        if (appNames != null && !appNames.isEmpty()) {
            for (String pkgName : appNames) {
                if (isPackageInstalled(pkgName)) {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * Any package for which the package manager throws NameNotFoundException counts as not
     * installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes and recreates the storage directory, replaces the config with a fresh one, saves it
     * and starts a fetch. A failed deletion is only logged, and the reset still happens.
     */
    public void clearData() {
        logger.debug("clearing all ads");
        try {
            FileUtil.deleteDirectory(baseStorageDir);
            FileUtil.openDir(baseStorageDir.toString());
        } catch (Exception e) {
            logger.error("Error clearing all ad files", e);
        }
        adConfig = createNewAdConfig();
        saveAdConfig();
        loadNewAdds();
    }

    /**
     * Sends an asynchronous GET to adServerUrl + "/ads" with the app name, version, instance id,
     * locale country (lang), locale language (lang2), densityDpi and screen size as WIDTHxHEIGHT,
     * such as 1080x1920. HttpUrl.parse returns null for a malformed base URL, and the chained
     * newBuilder call then throws to the caller.
     */
    public void loadNewAdds() {
        if (initialized) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            HttpUrl url = HttpUrl.parse(adServerUrl + "/ads").newBuilder()
                    .addQueryParameter("app", appName)
                    .addQueryParameter("appVersion", "" + appVersion)
                    .addQueryParameter("instanceId", instanceId)
                    .addQueryParameter("lang", context.getResources().getConfiguration().locale.getCountry())
                    .addQueryParameter("lang2", context.getResources().getConfiguration().locale.getLanguage())
                    .addQueryParameter("density", ""+dm.densityDpi)
                    .addQueryParameter("screenSize", ""+dm.widthPixels+"x"+dm.heightPixels)
                    .build();


            Request request = new Request.Builder()
                    .url(url)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.error("Failure reading ads", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A successful body is read whole by string(), which closes it; a failed
                    // status only closes the body. Parse and processing errors are logged and
                    // leave lastUpdateDate unchanged.
                    if (response.isSuccessful()) {
                        try {
                            String adsJson = response.body().string();
                            GetAdsResponse adsResponse = MyGsonBuilder.build().fromJson(adsJson, GetAdsResponse.class);
                            processNewAds(adsResponse);
                        } catch (Exception e) {
                            logger.error("error while reading ads", e);
                        }
                    } else {
                        response.body().close();
                    }
                }
            });
        }

    }

    /**
     * Rebuilds the ad set from the server list. A known id keeps its stored Ad, along with its
     * state and load count; when the hash differs, that ad is swapped for a fresh DIRTY copy only
     * if canDeleteContent() is false. Expired ads are dropped. Ids left in adsMap, whether absent
     * from the reply or expired, lose their content directory. Example: with a and b stored and a
     * reply of b and c, b is kept, c is added as DIRTY and a's directory is deleted.
     */
    private synchronized void processNewAds(GetAdsResponse ads) {
        logger.debug("going to process new ads");
        AdConfig ac = getAdConfig();
        Map<String, Ad> adsMap = ac.asdAsIdMap();
        ac.getAds().clear();
        for (AdTo adto : ads.getAds()) {
            Ad ad = adsMap.get(adto.getId());
            if (ad == null) {
                ad = converToAd(adto);
            }
            if (!ad.getHash().equals(adto.getHash())) {
                if (!ad.canDeleteContent()) {
                    ad = converToAd(adto);
                }
            }
            if (!ad.isExpired()) {
                ac.getAds().add(ad);
                adsMap.remove(ad.getId());
            }
        }
        // Saves and notifies before deleting old content and starting downloads, so the stored set
        // already matches the reply while those run.
        ac.setLastUpdateDate();
        saveAdConfig();
        onAdSetChanged();
        for (String key : adsMap.keySet()) {
            deleteAdContent(key);
        }

        // Each ad whose shouldDownloadContent() is true gets an asynchronous download that reports
        // back through updateContentState.
        for (Ad ad : ac.getAds()) {
            if (ad.shouldDownloadContent()) {
                startContentLoad(ad);
            }
        }
    }

    /**
     * An id whose path resolves outside the storage directory, such as one containing "..", is
     * logged and nothing is deleted.
     */
    private synchronized void deleteAdContent(String key) {
        File dir = new File(baseStorageDir, key);
        if (!isInsideDirectory(baseStorageDir, dir)) {
            logger.error("Ad content directory outside of storage: " + key);
            return;
        }
        logger.debug("Deleting ad content: " + dir);
        FileUtil.deleteDirectory(dir);
    }

    private void startContentLoad(final Ad ad) {
        logger.debug("going to download content for: " + ad.getId());
        // HttpUrl.parse yields null for an invalid zip URL, so the chained call throws out of
        // processNewAds and no downloads start for ads later in its loop.
        HttpUrl url = HttpUrl.parse(ad.getZipUrl()).newBuilder().build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.error("Failure downloading ad content", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // The callback holds this Ad object, but updateContentState looks the id
                        // up in the current config, so a reply for an ad dropped by a later
                        // refresh is only logged.
                        File dir = recreateDirectory(baseStorageDir, ad.getId());
                        unzipStream(dir, response.body().byteStream());
                        updateContentState(ad.getId(), true);
                        logger.debug("Ad content loaded successfully");
                    } catch (Exception e) {
                        // Any failure, including a rejected id, still counts as a load attempt.
                        updateContentState(ad.getId(), false);
                        logger.error("Failure unzipping content", e);
                    } finally {
                        response.body().close();
                    }
                } else {
                    response.body().close();
                    updateContentState(ad.getId(), false);
                    logger.error("Response not successfull (" + response.code() + ") for: " + call.request());
                }
            }
        });
    }

    /**
     * Increments the ad's load count on every outcome but sets ACTIVE only on success, then saves
     * and notifies; an id no longer in the config is only logged.
     */
    private synchronized void updateContentState(String id, boolean ok) {
        AdConfig ac = getAdConfig();
        if (ac != null) {
            Ad ad = ac.asdAsIdMap().get(id);
            if (ad == null) {
                logger.debug("No such Ad " + id + " to update");
            } else {
                ad.incContentLoadCount();
                if (ok) {
                    ad.setState(Ad.AdState.ACTIVE);
                }
                saveAdConfig();
                onAdSetChanged();
            }
        }
    }


    /**
     * Deleting first removes files left by an earlier zip. An id that escapes the base throws
     * IllegalArgumentException, which the download callback turns into a failed load. mkdir
     * creates only the last level, so baseStorageDir must already exist.
     */
    private File recreateDirectory(File baseStorageDir, String id) {
        File dir = new File(baseStorageDir, id);
        if (!isInsideDirectory(baseStorageDir, dir)) {
            throw new IllegalArgumentException("Ad content directory outside of storage: " + id);
        }
        FileUtil.deleteDirectory(dir);
        dir.mkdir();
        return dir;
    }

    /**
     * The trailing separator stops a sibling prefix from matching: base /files/ads accepts
     * /files/ads/x but not /files/ads2/x. It also rejects the base itself, as for id ".". An
     * IOException while canonicalizing counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes each entry under dirTo, skipping entries whose canonical path leaves it, creating
     * parent directories and overwriting existing files. Closing the ZipInputStream in finally
     * also closes the response stream.
     */
    private void unzipStream(File dirTo, InputStream is) throws IOException {
        logger.debug("Processing loaded ad content...");
        ZipInputStream zipStream;
        zipStream = new ZipInputStream(is);
        ZipEntry zEntry;
        byte[] buffer = new byte[1024];
        String basePath = dirTo.getCanonicalPath() + File.separator;
        try {
            while ((zEntry = zipStream.getNextEntry()) != null) {
                File file = new File(dirTo, zEntry.getName());
                // skip entries that would escape the target directory
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (zEntry.isDirectory()) {
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                } else {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, which ends this loop
                        // before getNextEntry moves on.
                        while ((len = zipStream.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zipStream.close();
        }
    }

    /**
     * Copies the server fields, stamps the load date as now and starts the ad in DIRTY. The ad
     * cannot be shown until its content loads and updateContentState marks it ACTIVE.
     */
    private Ad converToAd(AdTo adto) {
        Ad ret = new Ad();
        ret.setId(adto.getId());
        ret.setDateLoaded(new Date());
        ret.setValidFrom(adto.getValidFrom());
        ret.setValidTo(adto.getValidTo());
        ret.setZipUrl(adto.getZipUrl());
        ret.setHash(adto.getHash());
        ret.setWaitExecutions(adto.getWaitExecutions());
        ret.setWaitSeconds(adto.getWaitSeconds());
        ret.setDontShowIfAppsInstaled(adto.getDontShowIfAppsInstaled());
        ret.setState(Ad.AdState.DIRTY);
        ret.setRecurent(adto.isRecurent());
        ret.setPriority(adto.getPriority());
        return ret;
    }

    /**
     * Loads ad confifg
     */
    private synchronized AdConfig loadAdConfig() {
        // Missing JSON and a parse failure both return null, which init replaces with a fresh
        // config.
        String serialized = sharedPrefs.getString(PREF_SETTINGS, null);
        if (serialized == null) {
            return null;
        } else {
            try {
                AdConfig ret = MyGsonBuilder.build().fromJson(serialized, AdConfig.class);
                return ret;
            } catch (Exception e) {
                logger.error("Error loading conf file", e);
            }
        }
        return null;
    }

    /**
     * Serializes the whole config, ads included, into one preference key. commit writes
     * synchronously, and errors are only logged.
     */
    private synchronized void saveAdConfig() {
        try {
            String serialized = MyGsonBuilder.build().toJson(getAdConfig());
            sharedPrefs.edit().putString(PREF_SETTINGS, serialized).commit();
        } catch (Exception e) {
            logger.error("Error saving conf file", e);
        }
    }


    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Does nothing without a callback, and logs anything the callback throws without attaching the
     * exception. The wrappers below follow the same pattern.
     */
    protected void onAdSetChanged() {
        if (adCallback != null) {
            try {
                adCallback.adSetChanged();
            } catch (Exception e) {
                logger.error("Error in AD callback adSetChanged()");
            }
        }
    }

    protected void onAdReaction(String adId, Object... params) {
        if (adCallback != null) {
            try {
                adCallback.adReaction(adId, params);
            } catch (Exception e) {
                logger.error("Error in AD callback adReaction()");
            }
        }
    }

    protected void onAdDisplayed(String adId) {
        if (adCallback != null) {
            try {
                adCallback.adDisplayed(adId);
            } catch (Exception e) {
                logger.error("Error in AD callback adDisplayed()");
            }
        }
    }

    protected void error(String message, Throwable t) {
        if (adCallback != null) {
            try {
                adCallback.error(message, t);
            } catch (Exception e) {
                logger.error("Error in AD callback error()");
            }
        }
    }

}
