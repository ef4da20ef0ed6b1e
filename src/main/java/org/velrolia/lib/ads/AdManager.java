/*
 * Keeps the ad list, refreshes it from the server, downloads each ad's zipped content, picks which
 * ad may be shown now and launches the ad screen. fetchAds enqueues the request to the server,
 * applyAdsResponse rebuilds config from a response and queues content downloads, and
 * onContentLoaded marks an ad ACTIVE once its content is in. showEligibleAd filters and sorts
 * through getEligibleAds, shows the first result and persists config with saveConfig. The public
 * fields are shared state, and the synchronized methods guard config on this instance.
 */
package org.velrolia.lib.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import io.reactivex.internal.operators.observable.d1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class AdManager {

  public static final AdManager INSTANCE = new AdManager();

  /** Ad events, as AdLoggingCallback receives them. */
  public interface AdCallback {
    void adSetChanged();

    void adDisplayed(String adId);

    void adReaction(String adId, Object... params);

    void error(String message, Throwable t);
  }

  /**
   * Locks on mgr, the same monitor as the synchronized instance methods, so the ad list is not
   * read while it is being rebuilt.
   */
  public static void applyAdsResponse(AdManager mgr, GetAdsResponse response) {
    synchronized (mgr) {
      AdConfig config = mgr.config;
      // Taken before the list is cleared so ads from earlier responses can be reused by id;
      // whatever is left in it at the end has its content deleted.
      Map<String, Ad> adsToDelete = config.asdAsIdMap();
      config.getAds().clear();

      for (final var ad2 : response.getAds()) {
        Ad ad;
        ad = adsToDelete.get(ad2.getId());
        if (ad == null) ad = createAd(ad2);
        // A changed hash replaces the ad with a fresh DIRTY one only when canDeleteContent is
        // false; otherwise the stored ad is kept.
        if (!ad.getHash().equals(ad2.getHash())) {
          if (!ad.canDeleteContent()) ad = createAd(ad2);
        }
        // Expired ads are dropped and stay in adsToDelete, so their stored content is removed
        // below as well.
        if (ad.isExpired()) continue;
        config.getAds().add(ad);
        adsToDelete.remove(ad.getId());
      }
      config.setLastUpdateDate();
      for (String adToDelete : adsToDelete.keySet()) {
        mgr.removeAdContent(adToDelete);
      }
      for (Ad ad : config.getAds()) {
        // Content downloads run asynchronously, one call per ad that reports it needs content.
        if (!ad.shouldDownloadContent()) continue;
        ad.getId();
        HttpUrl url = HttpUrl.parse(ad.getZipUrl()).newBuilder().build();
        Request request = new Request.Builder().url(url).build();
        mgr.client
            .newCall(request)
            .enqueue(new d1(mgr, ad, 8, false));
      }
    }
  }

  public static Ad createAd(final AdTo ad2) {
    Ad ad = new Ad();
    ad.setId(ad2.getId());
    ad.setDateLoaded(new Date());
    ad.setValidFrom(ad2.getValidFrom());
    ad.setValidTo(ad2.getValidTo());
    ad.setZipUrl(ad2.getZipUrl());
    ad.setHash(ad2.getHash());
    ad.setWaitExecutions(ad2.getWaitExecutions());
    ad.setWaitSeconds(ad2.getWaitSeconds());
    ad.setDontShowIfAppsInstaled(ad2.getDontShowIfAppsInstaled());
    ad.setState(Ad.AdState.DIRTY);
    ad.setRecurent(ad2.isRecurent());
    ad.setPriority(ad2.getPriority());
    return ad;
  }

  public AdConfig config;
  public File cacheDir;
  public Context context;
  public OkHttpClient client;
  public SharedPreferences prefs;
  public String appId;
  public boolean enabled;
  public int appVersion;
  public String instanceId;
  public String baseUrl;
  public AnalyticsTracker tracker;

  /**
   * Extracts every entry under path, copying file data through a 1024-byte buffer.
   */
  public static void unzip(InputStream in, File path) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    ZipEntry ze = null;
    byte[] buffer = new byte[1024];
    String targetPath = path.getCanonicalPath();
    while ((ze = zin.getNextEntry()) != null) {
      File file = new File(path, ze.getName());
      // skip entries that would be written outside the target directory
      String filePath = file.getCanonicalPath();
      // Canonical paths resolve ".." parts, so an entry named ../x under /c/ads becomes /c/x,
      // fails both checks and is skipped.
      if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
        continue;
      }
      if (ze.isDirectory()) {
        if (!file.isDirectory()) file.mkdirs();
      } else {
        try (FileOutputStream fout = new FileOutputStream(file)) {
          int n;
          while ((n = zin.read(buffer)) > 0) {
            fout.write(buffer, 0, n);
          }
        }
      }
    }
  }

  public synchronized void removeAdContent(String id) {
    File child = new File(cacheDir, id);
    child.toString();
    com.google.firebase.a.w(child);
  }

  /**
   * Does nothing when disabled or given null; the activity receives the ad id and the cache
   * directory so it can find the unpacked content.
   */
  public void showAd(final Ad ad) {
    if (!this.enabled) return;
    if (ad == null) return;
    ad.getId();
    Intent intent = new Intent(context, AdActivity.class);
    intent.putExtra("ad-id", ad.getId());
    intent.putExtra("ads-path", cacheDir.toString());
    // NEW_TASK lets the start succeed from a context that is not an Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * An ad qualifies only if it is ACTIVE and unexpired, now lies strictly between validFrom and
   * validTo, its wait time and launch count are met, and none of its listed apps is installed.
   */
  public ArrayList getEligibleAds(final AdConfig config) {
    Date now = new Date();
    int startsFromLast = config.getStartsFromLastAd();
    long lastShown = System.currentTimeMillis() - config.getShownTimestamp();
    long secsFromLast = lastShown / 1000;
    var result = new ArrayList<Ad>();
    for (Ad ad : config.getAds()) {
      if (ad.isExpired()) continue;
      if (ad.getState() != Ad.AdState.ACTIVE) continue;
      if (ad.getValidFrom().before(now) == false) continue;
      if (ad.getValidTo().after(now) == false) continue;
      // Strictly more seconds than waitSeconds must have passed: an ad shown 90 s ago passes
      // waitSeconds 60 but not 90.
      if (secsFromLast <= ad.getWaitSeconds()) continue;
      if (startsFromLast < ad.getWaitExecutions()) continue;
      Set<String> appIds = ad.getDontShowIfAppsInstaled();
      if (appIds != null && appIds.isEmpty() == false) {
        var isInsalled = false;
        for (var appId : appIds)
          try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException for a package that is not installed; a
            // single found package excludes the ad.
            pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES);
            isInsalled = true;
            break;
          } catch (PackageManager.NameNotFoundException e) {
          }
        if (isInsalled) continue;
      }
      result.add(ad);
    }
    if (result.isEmpty()) return result;
    // The order decides which ad showEligibleAd shows, since it takes index 0.
    Collections.sort(
        result,
        new androidx.constraintlayout.solver.g(8));
    return result;
  }

  public void fetchAds() {
    if (!this.enabled) return;
    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
    // The "lang" parameter carries the locale's country code and "lang2" its language code.
    HttpUrl url =
        HttpUrl.parse(this.baseUrl + "/ads")
            .newBuilder()
            .addQueryParameter("app", appId)
            .addQueryParameter("appVersion", "" + appVersion)
            .addQueryParameter("instanceId", instanceId)
            .addQueryParameter("lang", context.getResources().getConfiguration().locale.getCountry())
            .addQueryParameter("lang2", context.getResources().getConfiguration().locale.getLanguage())
            .addQueryParameter("density", "" + dm.densityDpi)
            .addQueryParameter("screenSize", "" + dm.widthPixels + "x" + dm.heightPixels)
            .build();
    Request request = new Request.Builder().url(url).build();
    client.newCall(request).enqueue(new io.reactivex.internal.functions.a(25, this));
  }

  /**
   * Writes config as JSON under one preference key; commit() writes synchronously, and exceptions
   * are ignored.
   */
  public synchronized void saveConfig() {
    try {
      String json = _COROUTINE.a.l().toJson(config);
      prefs.edit().putString("org.velrolia.meteorlib.ads.PREF_SETTINGS", json).commit();
    } catch (Exception e) {
    }
  }

  public synchronized void showEligibleAd() {
    if (!this.enabled) return;
    AdConfig config;
    try {
      config = this.config;
      if (config == null) return;
      config.toString();
      ArrayList<Ad> eligibleAds = getEligibleAds(config);
      if (eligibleAds.isEmpty()) return;
      Ad ad = eligibleAds.get(0);
      showAd(ad);
      // Resets the counters, so every ad's waitSeconds and waitExecutions are measured from this
      // showing.
      config.setShownTimestamp(System.currentTimeMillis());
      config.resetStartsFromLastAd();
      // Non-recurrent ads leave ACTIVE and so are never eligible again; recurrent ones stay in
      // rotation.
      if (ad.isRecurent() == false) {
        ad.setState(Ad.AdState.SHOWN);
      }
      saveConfig();
    } catch (Exception e) {
    }
  }

  /**
   * Counts every load of the ad's content but activates the ad only when show is true; an unknown
   * id is ignored.
   */
  public synchronized void onContentLoaded(final String id, final boolean show) {
    if (config == null) return;
    Map<String, Ad> map = config.asdAsIdMap();
    Ad ad = map.get(id);
    if (ad == null) return;
    ad.incContentLoadCount();
    if (show) {
      ad.setState(Ad.AdState.ACTIVE);
    }
    saveConfig();
  }
}
