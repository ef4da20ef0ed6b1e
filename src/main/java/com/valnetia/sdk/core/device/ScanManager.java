package com.valnetia.sdk.core.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

import com.valnetia.sdk.SdkManager;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi scan results with caching and throttling.
 *
 * <p><b>Caching:</b> WiFi scan results are cached for 30 seconds.
 *
 * <p><b>Throttling:</b> Scans are rate-limited to once per 15 seconds. In battery saver
 * mode, cached results up to 90 seconds old are reused.
 *
 * <p>Also serves as the failure listener of an advertising-id task.
 */
public final class ScanManager implements OnFailureListener {

    public static ScanManager instance;
    public final Object cache;
    public long lastScanTime;


    /**
     * Advertising-id role: cache holds the identifier client's counter, and lastScanTime holds the
     * value onFailure writes into it.
     */
    public ScanManager(java.util.concurrent.atomic.AtomicLong cache, long lastScanTime) {
        this.cache = cache;
        this.lastScanTime = lastScanTime;
    }

    /**
     * Scan WiFi with caching and throttling.
     * Uses cached results if available and fresh (within 30 seconds).
     * During battery saver mode, uses extended cache duration (90 seconds) for better battery life.
     * If the throttle delay hasn't passed, returns cached results or an empty list.
     */
    public List scanWifi(WifiManager wifiManager, Context context) {
        // Valid only for instances built with the no-argument constructor. The other constructor
        // stores a different type in cache.
        ConcurrentHashMap cacheMap = (ConcurrentHashMap) this.cache;
        
        CachedScanResults cached = (CachedScanResults) cacheMap.get("wifi_scan_results");
        
        // Use cached results if available and fresh (<30 seconds)
        if (cached != null && (System.currentTimeMillis() - cached.timestamp) <= 30000L) {
            return cached.results;
        }
        
        // Check throttle delay to prevent excessive scanning
        long currentTime = System.currentTimeMillis();
        // Reached only when the entry is missing or older than 30 s. lastScanTime moves only on a
        // successful read, so failed reads never start the 15 s throttle.
        long timeSinceLastScan = currentTime - this.lastScanTime;
        if (timeSinceLastScan < 15000L) {
            // Return cached results if available, otherwise empty
            CachedScanResults throttledCache = (CachedScanResults) cacheMap.get("wifi_scan_results");
            // Any entry returned here is already more than 30 s old.
            return (throttledCache != null) ? throttledCache.results : new ArrayList();
        }
        
        // Battery saver: Use extended cache duration (90 seconds) if in power save mode
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isPowerSaveMode = powerManager != null && powerManager.isPowerSaveMode();
        
        if (isPowerSaveMode) {
            // During battery saver, use cached results even if slightly older (up to 90 seconds)
            CachedScanResults powerSaveCache = (CachedScanResults) cacheMap.get("wifi_scan_results");
            // Power-save mode extends reuse to entries 30–90 s old. For example, a 60 s old entry
            // is returned instead of reading again.
            if (powerSaveCache != null && (currentTime - powerSaveCache.timestamp) < 90000L) {
                return powerSaveCache.results;
            }
        }
        
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // Reads the system's latest results. This method never starts a new scan itself.
                List wifiScanResults = wifiManager.getScanResults();
                ArrayList materializedResults = (wifiScanResults != null)
                        ? new ArrayList(wifiScanResults)
                        : null;
                if (materializedResults != null) {
                    cacheMap.put("wifi_scan_results", new CachedScanResults(materializedResults));
                    this.lastScanTime = currentTime;
                    // The cache keeps a copy, while the caller gets the list the system returned.
                    return wifiScanResults;
                }
            }
        } catch (Exception e) {
            SdkManager.log(4, "ScanManager", "WiFi scan failed: " + e.getMessage());
        }
        // Also reached when fine location permission is missing or the system returns null.
        return new ArrayList();
    }


    /**
     * Failure listener of an advertising-id task.
     * On connection error code 24, writes the stored value into the identifier client's counter.
     */
    
    @Override
    public void onFailure(Exception e) {
        Log.i("AdvertisingIdClient", "getting error as " + e.getMessage());

        // Only status-carrying API exceptions with error code 24 change state. Every failure is
        // logged first.
        if (e instanceof ApiException) {
            com.google.android.gms.common.api.Status status =
                ((ApiException) e).getStatus();

            ConnectionResult connectionResult = status.getConnectionResult();

            if (connectionResult != null && connectionResult.getErrorCode() == ConnectionResult.API_DISABLED_FOR_CONNECTION) {
                ((java.util.concurrent.atomic.AtomicLong) this.cache).set(this.lastScanTime);
            }
        }
    }

     /**
      * Scan role: cache is a map keyed by "wifi_scan_results". A lastScanTime of 0 lets the first
      * call read immediately.
      */
     public ScanManager() {
        this.cache = new ConcurrentHashMap();
        new ConcurrentHashMap();
        this.lastScanTime = 0L;
    }
}
