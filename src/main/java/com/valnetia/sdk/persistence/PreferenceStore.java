/*
 * Keeps the SDK's settings and last known location in one private SharedPreferences file, reached
 * through a two-object chain. getInstance builds a singleton whose delegate is a second
 * PreferenceStore, and that second store's delegate is the application Context. The typed
 * accessors (location, battery state, tracking settings and the many boolean flags) run on the
 * singleton and forward through a cast to the generic put, get and remove methods of the backing
 * store. Callers must obtain the object from getInstance before using any typed accessor. Every
 * key is uppercased before use, and a missing key reads back as false, 0 or null.
 */
package com.valnetia.sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import java.util.Objects;

/**
 * A singleton class to access shared preferences, use
 * {@link #getInstance(Context)} method to get an instance of this class
 */
public final class PreferenceStore {

    // Volatile to make it thread safe
    public static volatile PreferenceStore instance;

    /**
     * getInstance synchronizes on this object so that only one thread at a time can build the two
     * linked stores.
     */
    public static final Object lock = new Object();

    // The singleton holds its backing store (another PreferenceStore) here; the backing store holds the application Context
    public Object delegate;

    /**
     * Returns the single instance of {@link PreferenceStore}. Thread safe.
     */
    public static PreferenceStore getInstance(Context context) {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building their own chain.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    PreferenceStore store = new PreferenceStore();
                    // The context is checked and used only on the call that creates the instance.
                    // Later calls return the existing object without looking at the argument, even
                    // when it is null.
                    Objects.requireNonNull(context, "Context cannot be null");
                    // Storing the application Context rather than the caller's keeps the held
                    // Context tied to the process instead of to one Activity or Service.
                    Context applicationContext = context.getApplicationContext();
                    PreferenceStore backingStore = new PreferenceStore();
                    backingStore.delegate = applicationContext;
                    store.delegate = backingStore;
                    // instance is assigned only after both delegates are linked, so a thread that
                    // reads a non-null value through the volatile field finds the whole chain
                    // already set.
                    instance = store;
                }
            }
        }
        return instance;
    }

    /**
     * Only the backing store can run this, because its delegate is the Context. On the singleton
     * the cast fails with ClassCastException. The same holds for the put, get and remove methods
     * below, since they call this. The file name is uppercased like every key.
     */
    public synchronized SharedPreferences getSharedPreferences() {
        // The synchronized lock on the backing store covers only this lookup, not the edits that
        // callers make afterwards.
        return ((Context) delegate).getSharedPreferences("geospark_sharedpref_db".toUpperCase(), Context.MODE_PRIVATE);
    }

    /**
     * Writes one int under the uppercased key. For example, putInt("updateInterval", 30) stores
     * the value as UPDATEINTERVAL, and getInt2 finds it under any casing of that name. A null key
     * throws NullPointerException before anything is written.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(key.toUpperCase(), value);
        editor.apply();
        // commit writes to disk on the calling thread, so each put and remove blocks its caller
        // until the file write finishes.
        editor.commit();
    }

    /**
     * Passing a null value to putString makes SharedPreferences drop the key, so afterwards
     * getString2 returns null just as it would after remove.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key.toUpperCase(), value);
        editor.apply();
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key.toUpperCase(), value);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns false both when the flag was stored as false and when it was never written, so
     * callers cannot tell these two cases apart.
     */
    public boolean getBoolean2(String key) {
        return getSharedPreferences().getBoolean(key.toUpperCase(), false);
    }

    /**
     * A missing key gives 0. If the same uppercased key was last written with another type,
     * SharedPreferences throws ClassCastException instead.
     */
    public int getInt2(String key) {
        return getSharedPreferences().getInt(key.toUpperCase(), 0);
    }

    /**
     * A missing key gives null, and getLastLocation relies on this to detect a location that was
     * never saved.
     */
    public String getString2(String key) {
        return getSharedPreferences().getString(key.toUpperCase(), null);
    }

    /**
     * Removing an absent key leaves the other entries unchanged. Afterwards the typed getters
     * return their defaults for this key.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key.toUpperCase());
        editor.apply();
        editor.commit();
    }

    public String getBatteryState() {
        // Like every accessor below, this one casts delegate to PreferenceStore, so it works only
        // on the singleton. On the backing store, delegate is the Context and the cast throws
        // ClassCastException.
        PreferenceStore store = (PreferenceStore) delegate;
        String batteryState = store.getString2("batteryState");
        // TextUtils.isEmpty treats null and "" alike, so both give "unknown". Any other stored
        // text is returned unchanged, through a second read of the same key.
        return (!TextUtils.isEmpty(batteryState)) ? store.getString2("batteryState") : "unknown";
    }

    /**
     * After this runs, getUpdateInterval and getType return 0 until the keys are written again.
     * The other five keys have no getter in this class.
     */
    public void clearTrackingSettings() {
        PreferenceStore store = (PreferenceStore) delegate;
        store.remove("desiredAccuracy");
        store.remove("updateInterval");
        store.remove("distanceFilter");
        store.remove("stopDuration");
        store.remove("accuracyFilter");
        store.remove("type");
        store.remove("default_tracking_mode");
    }

    /**
     * Once latitude, longitude, time and speed are gone, getLastLocation returns a Location
     * holding only its defaults. The mqttUpdating and locationCountSync keys have no getter here.
     */
    public void clearLocation() {
        PreferenceStore store = (PreferenceStore) delegate;
        store.remove("latitude");
        store.remove("longitude");
        store.remove("time");
        store.remove("speed");
        store.remove("mqttUpdating");
        store.remove("mqttUpdating");
        store.remove("locationCountSync");
    }

    public Location getLastLocation() {
        // The provider name "center" is set on every returned Location, whether or not stored
        // values are found.
        Location location = new Location("center");
        PreferenceStore store = (PreferenceStore) delegate;
        String latitude = store.getString2("latitude");
        String longitude = store.getString2("longitude");
        String locationTime = store.getString2("time");
        String locationSpeed = store.getString2("speed");

        // All four strings must be present. If any one is missing, the Location keeps its defaults
        // (latitude, longitude, time and speed all 0), so a partly saved fix is never returned.
        if (latitude != null && longitude != null && locationTime != null && locationSpeed != null) {
            // The stored text comes from saveLocation's String.valueOf, so it parses back to the
            // same number: "52.52" gives 52.52. Text under these keys that is not a number throws
            // NumberFormatException.
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            location.setTime(Long.parseLong(locationTime));
            // Speed is stored as the text of a float and comes back as that same float. For
            // example, "3.6" reads back as 3.6 and "2.5" as 2.5.
            float speed = Float.parseFloat(locationSpeed);
            location.setSpeed(speed);
        }

        return location;
    }

    /**
     * Each putString opens its own editor and commits separately, so the four values reach the
     * file in four writes. A null location throws NullPointerException on the first line, before
     * anything is stored.
     */
    public void saveLocation(Location location) {
        String latitude = String.valueOf(location.getLatitude());
        PreferenceStore store = (PreferenceStore) delegate;
        store.putString("latitude", latitude);

        String longitude = String.valueOf(location.getLongitude());
        store.putString("longitude", longitude);

        // getTime is a long count of milliseconds. For example, 1000 is stored as "1000", and
        // Long.parseLong in getLastLocation reads it back as 1000.
        String locationTime = String.valueOf(location.getTime());
        store.putString("time", locationTime);

        String locationSpeed = String.valueOf(location.getSpeed());
        store.putString("speed", locationSpeed);
    }

    /**
     * Each is...Enabled getter reads one boolean by a fixed key and returns false when that key
     * was never written. This class writes such flags only through the generic putBoolean, so a
     * writer must pass exactly the key string used in the matching getter.
     */
    public boolean isActivityEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("activity_pub");
    }

    public boolean isUserIdEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("userId_pub");
    }

    public boolean isDeviceModelEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("deviceModel_pub");
    }

    public boolean isDeviceManufacturerEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("deviceManufacturer_pub");
    }

    /**
     * From here to isInstalledApplicationEnabled, the keys carry no _pub suffix, unlike the flags
     * further down. Uppercasing makes case irrelevant but leaves underscores and suffixes in
     * place, so the spelling must match exactly.
     */
    public boolean isSystemNameEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("system_name");
    }

    public boolean isBuildVersionIncrementalEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("build_version_incremental");
    }

    public boolean isAppVersionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("app_version");
    }

    public boolean isLocaleLanguageEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locale_language");
    }

    public boolean isCurrentMetadataStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("current_metadata_status");
    }

    public boolean isAndroidReleaseVersionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("android_release_version");
    }

    public boolean isLocaleCountryEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locale_country");
    }

    public boolean isAndroidSdkVersionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("android_sdk_version");
    }

    public boolean isDeviceNameEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("device_name");
    }

    public boolean isKernelVersionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("kernel_version");
    }

    public boolean isNetworkTypeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("network_type");
    }

    /**
     * network_state is a different key from networkStatus_pub, which isNetworkStatusEnabled reads,
     * so the two flags are set independently.
     */
    public boolean isNetworkStateEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("network_state");
    }

    public boolean isIpAddressEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("ip_address");
    }

    public boolean isBuildTypeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("build_type");
    }

    public boolean isBuildIdEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("build_id");
    }

    public boolean isWifiSsidEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifi_ssid");
    }

    public boolean isCarrierNameEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("carrier_name");
    }

    /**
     * The mock key is separate from allowMocked_pub, which isAllowMockedEnabled reads.
     */
    public boolean isMockEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("mock");
    }

    /**
     * public_ip_address and publicIpAddressApi_pub are distinct keys, so this flag and
     * isPublicIpAddressApiEnabled can differ.
     */
    public boolean isPublicIpAddressEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("public_ip_address");
    }

    public boolean isAppInstallationDateEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("app_installation_date");
    }

    public boolean isAppNameEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("app_name");
    }

    /**
     * installed_application here and installedApplications_pub in isInstalledApplicationsEnabled
     * are different keys, so setting one does not affect the other.
     */
    public boolean isInstalledApplicationEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("installed_application");
    }

    /**
     * Returns 0 when the value was never set or after clearTrackingSettings. This class does not
     * fix the unit of the stored value.
     */
    public int getUpdateInterval() {
        return ((PreferenceStore) delegate).getInt2("updateInterval");
    }

    /**
     * Also returns 0 when unset, and clearTrackingSettings removes this key together with the
     * other tracking settings.
     */
    public int getType() {
        return ((PreferenceStore) delegate).getInt2("type");
    }

    /**
     * The key ends in an underscore and becomes AAID_ once uppercased. That is a different entry
     * from AAID_PUB, the boolean read by isAaidEnabled. Returns null when unset.
     */
    public String getAaid() {
        return ((PreferenceStore) delegate).getString2("aaid_");
    }

    /**
     * Returns null when nothing has been stored under this key. Neither clear method removes it.
     */
    public String getSecretKey() {
        return ((PreferenceStore) delegate).getString2("secret_key");
    }

    /**
     * metadata_pub holds a string here, while metadata_pub_new holds the boolean read by
     * isMetadataNewEnabled, so the two never share an entry.
     */
    public String getMetadata() {
        return ((PreferenceStore) delegate).getString2("metadata_pub");
    }

    /**
     * metadata_current is separate from current_metadata_status, which
     * isCurrentMetadataStatusEnabled reads as a boolean.
     */
    public String getMetadataCurrent() {
        return ((PreferenceStore) delegate).getString2("metadata_current");
    }

    /**
     * From here on, every key is camelCase with a _pub suffix, which becomes, for example,
     * SOURCE_PUB once uppercased.
     */
    public boolean isSourceEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("source_pub");
    }

    public boolean isIdfaEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("idfa_pub");
    }

    public boolean isIdfvEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("idfv_pub");
    }

    public boolean isAaidEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("aaid_pub");
    }

    public boolean isMetadataNewEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("metadata_pub_new");
    }

    public boolean isEventListenerEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("eventListener_pub");
    }

    public boolean isDiscardedEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("discarded_pub");
    }

    public boolean isBundleIdEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("bundleId_pub");
    }

    public boolean isLocationAuthorizationStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locationAuthorizationStatus_pub");
    }

    public boolean isCellidBasedLocationEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("cellidBasedLocation_pub");
    }

    public boolean isTripsEventsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("tripsEvents_pub");
    }

    public boolean isGeofenceEventsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("geofenceEvents_pub");
    }

    public boolean isLocalGeofenceEventsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("localGeofenceEvents_pub");
    }

    public boolean isLocationEventsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locationEvents_pub");
    }

    public boolean isHorizontalAccuracyEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("horizontalAccuracy_pub");
    }

    public boolean isVerticalAccuracyEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("verticalAccuracy_pub");
    }

    public boolean isCourseEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("course_pub");
    }

    public boolean isAltitudeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("altitude_pub");
    }

    /**
     * speed_pub is a flag key, separate from the SPEED entry that saveLocation writes and
     * clearLocation removes.
     */
    public boolean isSpeedEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("speed_pub");
    }

    public boolean isLocationListenerEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locationListener_pub");
    }

    public boolean isLocationPermissionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("locationPermission_pub");
    }

    public boolean isGpsStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("gpsStatus_pub");
    }

    public boolean isRoamingStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("roamingStatus_pub");
    }

    public boolean isSimStateEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("simState_pub");
    }

    public boolean isMccEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("mcc_pub");
    }

    public boolean isMncEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("mnc_pub");
    }

    public boolean isCarrierIsoCountryCodeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("carrierIsoCountryCode_pub");
    }

    public boolean isSubscriptionInfoEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("subscriptionInfo_pub");
    }

    public boolean isActiveSubscriptionInfoEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("activeSubscriptionInfo_pub");
    }

    public boolean isDnsServerEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("dnsServer_pub");
    }

    public boolean isNetworkStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("networkStatus_pub");
    }

    public boolean isBatteryRemainingEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("batteryRemaining_pub");
    }

    public boolean isMeteredConnectionStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("meteredConnectionStatus_pub");
    }

    public boolean isCaptivePortalStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("captivePortalStatus_pub");
    }

    public boolean isWifiRssiEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiRssi_pub");
    }

    public boolean isCellularSignalStrengthEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("cellularSignalStrength_pub");
    }

    public boolean isTacEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("tac_pub");
    }

    public boolean isLacEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("lac_pub");
    }

    public boolean isCarrierConfigManagerEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("carrierConfigManager_pub");
    }

    public boolean isPreferredNetworkModeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("preferredNetworkMode_pub");
    }

    public boolean isDownstreamBandwidthEstimateEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("downstreamBandwidthEstimate_pub");
    }

    public boolean isUpstreamBandwidthEstimateEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("upstreamBandwidthEstimate_pub");
    }

    public boolean isPublicIpAddressApiEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("publicIpAddressApi_pub");
    }

    public boolean isAppDetailsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("appDetails_pub");
    }

    public boolean isAppContextEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("appContext_pub");
    }

    public boolean isEsimInfoEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("esimInfo_pub");
    }

    public boolean isWifiLinkSpeedEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiLinkSpeed_pub");
    }

    public boolean isWifiFrequencyBandEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiFrequencyBand_pub");
    }

    public boolean isWifiBssidEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiBssid_pub");
    }

    public boolean isWifiBytesTransferredRxEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiBytesTransferredRx_pub");
    }

    public boolean isWifiBytesTransferredTxEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiBytesTransferredTx_pub");
    }

    public boolean isWifiSecurityTypeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiSecurityType_pub");
    }

    public boolean isHiddenWifiDetectionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("hiddenWifiDetection_pub");
    }

    public boolean isHiddenWifiDetectionDetailsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("hiddenWifiDetectionDetails_pub");
    }

    public boolean isScanNearbyWifiEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("scanNearbyWifi_pub");
    }

    public boolean isWifiChannelNumberEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiChannelNumber_pub");
    }

    public boolean isWifiChannelWidthEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiChannelWidth_pub");
    }

    public boolean isWifiSignalStrengthEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiSignalStrength_pub");
    }

    public boolean isWifiLeaseDurationEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiLeaseDuration_pub");
    }

    public boolean isNearbyEventsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("nearbyEvents_pub");
    }

    public boolean isPscEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("psc_pub");
    }

    /**
     * installedApplications_pub is the plural key. It is independent of installed_application,
     * which isInstalledApplicationEnabled reads.
     */
    public boolean isInstalledApplicationsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("installedApplications_pub");
    }

    public boolean isEnodebIdEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("enodebId_pub");
    }

    public boolean isFiveGSpecificMetricsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("fiveGSpecificMetrics_pub");
    }

    public boolean isWifiDhcpGatewayEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiDhcpGateway_pub");
    }

    public boolean isWifiDhcpDnsEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiDhcpDns_pub");
    }

    public boolean isWifiSubnetMaskEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiSubnetMask_pub");
    }

    public boolean isWifiMacAddressEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiMacAddress_pub");
    }

    public boolean isWifiProxySettingHostEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiProxySettingHost_pub");
    }

    public boolean isNetworkInterfaceNameEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("networkInterfaceName_pub");
    }

    public boolean isAppIdEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("appId_pub");
    }

    /**
     * allowMocked_pub is unrelated to the plain mock key read by isMockEnabled. Both default to
     * false.
     */
    public boolean isAllowMockedEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("allowMocked_pub");
    }

    public boolean isTzOffsetEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("tzOffset_pub");
    }

    public boolean isRatEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("rat_pub");
    }

    public boolean isAirplaneModeEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("airplaneMode_pub");
    }

    public boolean isBatteryStatusEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("batteryStatus_pub");
    }

    public boolean isBatterySaverEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("batterySaver_pub");
    }

    public boolean isWifiProxySettingPortEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("wifiProxySettingPort_pub");
    }

    public boolean isVpnActiveEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("vpnActive_pub");
    }

    /**
     * Like every flag getter, this one returns false when unset. clearTrackingSettings and
     * clearLocation remove none of these flag keys, so the flags keep their values across both
     * clears.
     */
    public boolean isSdkVersionEnabled() {
        return ((PreferenceStore) delegate).getBoolean2("sdkVersion_pub");
    }
}
