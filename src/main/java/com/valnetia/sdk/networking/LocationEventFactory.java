package com.valnetia.sdk.networking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.valnetia.sdk.core.batch.BatchCsvExporter;
import com.valnetia.sdk.core.device.DeviceInfo;
import com.valnetia.sdk.models.DistanceFilters;
import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.models.signals.SignalFilter;
import com.valnetia.sdk.models.signals.SignalStub;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON payload for a location update and hands it to the
 * {@link BatchCsvExporter}. All members are static.
 */
public abstract class LocationEventFactory {

    /**
     * JSON content type.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json");
    /**
     * Gson instance used to serialize POJOs to JSON.
     */
    public static final Gson gson = new Gson();

    /**
     * The cast in borrowStringBuilder means this cache must only ever hand out StringBuilder
     * instances; anything else throws ClassCastException there.
     */
    public static final com.google.android.gms.dynamite.j stringBuilderCache = new com.google.android.gms.dynamite.j(1);

    /**
     * Returns a cached StringBuilder emptied to length zero. The builder comes from a shared cache
     * rather than being created here, so callers should take toString() before borrowing again and
     * not keep the reference.
     */
    public static StringBuilder borrowStringBuilder() {
        StringBuilder sb = (StringBuilder) stringBuilderCache.get();
        // Clearing on borrow rather than on return means text left by an earlier user never
        // reaches the next payload.
        sb.setLength(0);
        return sb;
    }

    /**
     * Builds a JSON payload for a location update, containing the fields enabled in
     * {@code preferenceStore}, and passes it to {@link BatchCsvExporter}. On any error
     * the stack trace is printed and the payload is dropped.
     */
    public static void enqueueLocationEvent(PreferenceStore preferenceStore, String identity,
                                            int payloadTrigger, Location locationResult, boolean trackingOptions, String recordedAt,
                                            String locationSource, Context context, boolean trackingMethod,
                                            EmptyCentroid operation, Object gstEvents, DeviceHealthCollector deviceHealthCollector){

        // Everything below sits in one try, so any failure drops the whole event instead of
        // reaching the caller. That includes a JSON error, a null system service or malformed
        // metadata.
        try{
            JSONObject locationBatch = new JSONObject();
            // Several flags and stored strings are read from the delegate instead of through
            // preferenceStore's typed accessors. The delegate must hold a PreferenceStore, or the
            // cast throws and the event is dropped.
            PreferenceStore backingStore = (PreferenceStore) preferenceStore.delegate;
            // A "balance" source (any case) with default_tracking_mode set is reported as
            // "default"; any other source is reported as given. Both branches also need
            // trackingMode_pub, so with it off no tracking_mode key is written.
            if(locationSource.equalsIgnoreCase("balance") && backingStore.getBoolean2("default_tracking_mode")){
                if(backingStore.getBoolean2("trackingMode_pub")){
                    putValue(locationBatch, "tracking_mode", "default");

                }
            } else if(backingStore.getBoolean2("trackingMode_pub")){
                putValue(locationBatch, "tracking_mode", locationSource);
            }
            putValue(locationBatch, "latitude", locationResult.getLatitude());
            putValue(locationBatch, "longitude", locationResult.getLongitude());

            if(preferenceStore.isSpeedEnabled()){
                putValue(locationBatch, "speed", locationResult.getSpeed());
            }

            if(preferenceStore.isAltitudeEnabled()){
                putValue(locationBatch, "altitude", locationResult.getAltitude());
            }

            if(preferenceStore.isCourseEnabled()) {
                putValue(locationBatch, "course", locationResult.getBearing());
            }

            if(preferenceStore.isHorizontalAccuracyEnabled()) {
                putValue(locationBatch, "horizontal_accuracy", locationResult.getAccuracy());
            }

            if(preferenceStore.isVerticalAccuracyEnabled()) {
                // Stays 0 below API 26, where Location has no vertical accuracy getter. On those
                // devices 0 means "not available", not a perfect fix.
                float verticalAccuracy = 0f;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    verticalAccuracy = locationResult.getVerticalAccuracyMeters();
                }
                putValue(locationBatch, "vertical_accuracy", verticalAccuracy);
            }
            if(preferenceStore.isActivityEnabled()){
                putValue(locationBatch, "activity", DistanceFilters.motionStateName(payloadTrigger));
            }
            if(preferenceStore.isAppContextEnabled()) {
                String appState = backingStore.getString2("appState");
                putValue(locationBatch, "app_context", appState);
            }
            if(backingStore.getBoolean2("recordedAt_pub")) {
                // A non-null recordedAt is sent as given; otherwise the current timestamp is used.
                Object recordedAtValue = backingStore.getBoolean2("recordedAt_pub") ? recordedAt != null ? recordedAt : TimeUtils.getCurrentTimestamp() : JSONObject.NULL;
                putValue(locationBatch, "recorded_at", recordedAtValue);
            }
            if(preferenceStore.isTzOffsetEnabled()){
                // Pattern "Z" gives the device's current offset, e.g. +0530 or -0800, so daylight
                // saving shifts are reflected. Locale.US keeps the digits ASCII.
                SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                String timeZoneOffset = sdf.format(new Date());
                putValue(locationBatch, "tz_offset", timeZoneOffset);
            }
            // Battery
            if(preferenceStore.isBatteryStatusEnabled()){
                putValue(locationBatch,"battery_status", preferenceStore.getBatteryState());
            }
            if(preferenceStore.isBatteryRemainingEnabled()){
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, e.g.
                // 57.
                putValue(locationBatch, "battery_remaining", batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
            if(preferenceStore.isBatterySaverEnabled()){
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                putValue(locationBatch, "battery_saver", powerManager.isPowerSaveMode());
            }
            if(preferenceStore.isNetworkStatusEnabled()){
                // network_status is the trackingOptions argument as passed; no connectivity check
                // is made here.
                putValue(locationBatch, "network_status", trackingOptions);
            }
            if(preferenceStore.isNetworkTypeEnabled()){
                putValue(locationBatch, "network_type", DeviceInfo.getConnectionType(context));
            }
            if(preferenceStore.isNetworkStateEnabled()){
                putValue(locationBatch, "network_state", DeviceInfo.getConnectionStatus(context));
            }
            if(preferenceStore.isLocationPermissionEnabled()){
                // This and gps_status are written as constant true whenever their flag is on; no
                // permission or GPS state is read here.
                putValue(locationBatch, "location_permission", Boolean.TRUE);
            }

            if(preferenceStore.isGpsStatusEnabled()){
                putValue(locationBatch, "gps_status", Boolean.TRUE);
            }
            if(preferenceStore.isDeviceModelEnabled()){
                DeviceInfo.readModel();
                putValue(locationBatch, "device_model", Build.MODEL);
            }
            if(preferenceStore.isDeviceManufacturerEnabled()) {
                DeviceInfo.readBrand();
                putValue(locationBatch, "device_manufacturer", Build.BRAND);
            }
            if(preferenceStore.isDeviceNameEnabled()){
                String deviceName;
                // The user-set "device_name" is read only on API 26+. A null or empty value, and
                // any older release, fall back to Build.MODEL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
                    if (deviceName == null || deviceName.isEmpty()) {
                        deviceName = Build.MODEL;
                    }
                } else {
                    deviceName = Build.MODEL;
                }
                putValue(locationBatch, "device_name", deviceName);
            }
            if(preferenceStore.isKernelVersionEnabled()){
                putValue(locationBatch, "kernel_version", DeviceInfo.getOsVersion());
            }
            if(preferenceStore.isIpAddressEnabled()){
                putValue(locationBatch, "ip_address", DeviceInfo.getLocalIpAddress());
            }
            if(preferenceStore.isPublicIpAddressEnabled()){
                String publicIPAddress = backingStore.getString2("public_ip_");
                putValue(locationBatch, "public_ip_address", publicIPAddress);
            }
            if(preferenceStore.isWifiSsidEnabled()){
                putValue(locationBatch, "wifi_ssid", DeviceInfo.getConnectedSsid(context));
            }
            if(preferenceStore.isLocaleCountryEnabled()){
                // Country and language come from the resources' configuration locale; for en_IN
                // they are "IN" and "en".
                putValue(locationBatch, "locale_country", context.getResources().getConfiguration().locale.getCountry());
            }
            if(preferenceStore.isLocaleLanguageEnabled()){
                putValue(locationBatch, "locale_language", context.getResources().getConfiguration().locale.getLanguage());
            }
            if(preferenceStore.isCarrierNameEnabled()){
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // TextUtils.isEmpty also covers null, so a missing operator name becomes
                // "Unknown".
                putValue(locationBatch, "carrier_name",
                        TextUtils.isEmpty(telephonyManager.getNetworkOperatorName()) ? "Unknown"
                                : telephonyManager.getNetworkOperatorName());
            }
            if(preferenceStore.isAppNameEnabled()){
                putValue(locationBatch, "app_name", DeviceInfo.getAppName(context));
            }
            if(preferenceStore.isAppInstallationDateEnabled()){
                putValue(locationBatch, "app_installation_date", DeviceInfo.getInstallDate(context));
            }
            if(preferenceStore.isAppVersionEnabled()) {
                // Builds versionName(versionCode), e.g. "2.3.1(45)". If the package lookup fails
                // the name part is empty, giving "(45)"; a null versionName is appended as the
                // text "null".
                StringBuilder appVer = borrowStringBuilder();
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException nameNotFound) {
                    nameNotFound.printStackTrace();
                    versionName = "";
                }
                appVer.append(versionName).append("(").append(DeviceInfo.getAppVersionCode(context)).append(")");
                putValue(locationBatch, "app_version", appVer.toString());
            }
            if(preferenceStore.isSystemNameEnabled()){
                putValue(locationBatch, "system_name", "Android");
            }
            if(operation != null){
                // centroid is always present: a nested object from Gson when operation is set,
                // otherwise "" through putValue.
                putValue(locationBatch, "centroid", new JSONObject(gson.toJson(operation)));
            } else {
                putValue(locationBatch, "centroid", null);
            }

            if(preferenceStore.isMetadataNewEnabled()){
                String optionString = null;
                // Only one metadata string is used per event, chosen by usePrimaryMetadata. A null
                // or empty string omits the key; text that is not a JSON object throws and drops
                // the whole event.
                if(preferenceStore.isCurrentMetadataStatusEnabled()){
                    optionString = preferenceStore.getMetadataCurrent();
                } else {
                    optionString = preferenceStore.getMetadata();
                }

                if (!TextUtils.isEmpty(optionString)) {
                    JSONObject jsonObject = new JSONObject(optionString);
                    putValue(locationBatch, "metadata", jsonObject);
                }
            }


            if(preferenceStore.isSdkVersionEnabled()){
                putValue(locationBatch, "sdk_version", "r_0.2.0");
            }
            if(backingStore.getBoolean2("package_name_")){
                // Gated by the same package_name_ flag as package_name below, so location_id and
                // package_name appear together or not at all.
                putValue(locationBatch, "location_id", identity);
            }
            if(preferenceStore.isUserIdEnabled()){
                String deviceId = backingStore.getString2("device_id");
                putValue(locationBatch, "user_id", deviceId);
            }
            if(preferenceStore.isAppIdEnabled()){
                String appId = backingStore.getString2("app_id");
                putValue(locationBatch, "app_id", appId);
            }
            // local_geofence_events is always present and becomes "" when the flag is off or
            // gstEvents is null. gstEvents must serialize to a JSON object, since array text makes
            // new JSONObject throw and the event is dropped.
            if(preferenceStore.isLocalGeofenceEventsEnabled() && gstEvents != null){
                putValue(locationBatch, "local_geofence_events", new JSONObject(gson.toJson(gstEvents)));
            } else {
                putValue(locationBatch, "local_geofence_events", null);
            }
            if(preferenceStore.isAndroidSdkVersionEnabled()){
                putValue(locationBatch, "android_sdk_version", DeviceInfo.getSdkVersion());
            }
            if(preferenceStore.isAndroidReleaseVersionEnabled()){
                DeviceInfo.readOsRelease();
                putValue(locationBatch, "android_release_version", Build.VERSION.RELEASE);
            }
            if(preferenceStore.isBuildTypeEnabled()){
                DeviceInfo.readBuildType();
                putValue(locationBatch, "build_type", Build.TYPE);
            }
            if(preferenceStore.isBuildVersionIncrementalEnabled()){
                DeviceInfo.readBuildIncremental();
                putValue(locationBatch, "build_version_incremental", Build.VERSION.INCREMENTAL);
            }
            if(preferenceStore.isBuildIdEnabled()){
                DeviceInfo.readBuildId();
                putValue(locationBatch, "build_id", Build.ID);
            }
            if(preferenceStore.isAaidEnabled()){
                // A stored advertising id is sent as is. Otherwise one is fetched only when
                // h.e(context) returns true, then stored under "aaid_". If neither holds, the key
                // is omitted.
                if(!TextUtils.isEmpty(preferenceStore.getAaid())){
                    putValue(locationBatch, "aaid", preferenceStore.getAaid());
                } else if(com.google.android.gms.dynamite.h.e(context)){
                    String aaid = DeviceInfo.getDeviceId(context);
                    putValue(locationBatch, "aaid", aaid);
                    backingStore.putString("aaid_", aaid);
                }
            }
            if(backingStore.getBoolean2("package_name_")){
                putValue(locationBatch, "package_name", context.getPackageName());
            }

            if(preferenceStore.isInstalledApplicationsEnabled()){
                putValue(locationBatch, "installed_applications", DeviceInfo.getInstalledAppNames(context));
            }
            if(preferenceStore.isAllowMockedEnabled()){
                putValue(locationBatch, "allow_mocked", com.google.android.gms.common.wrappers.a.e(locationResult));
            }
            if(preferenceStore.isIdfvEnabled()){
                // This key and the ones down to event_listener get an empty string whenever their
                // flag is on; no value is gathered for them here.
                putValue(locationBatch, "idfv", "");
            }
            if(preferenceStore.isIdfaEnabled()){
                putValue(locationBatch, "idfa", "");
            }
            if(preferenceStore.isSourceEnabled()){
                putValue(locationBatch, "source", "");
            }
            if(preferenceStore.isBundleIdEnabled()){
                putValue(locationBatch, "bundle_id", "");
            }
            if(preferenceStore.isLocationListenerEnabled()){
                putValue(locationBatch, "location_listener", "");
            }
            if(preferenceStore.isLocationAuthorizationStatusEnabled()){
                putValue(locationBatch, "location_authorization_status", "");
            }
            if(preferenceStore.isNearbyEventsEnabled()){
                putValue(locationBatch, "nearby_events", "");
            }
            if(preferenceStore.isAppDetailsEnabled()){
                putValue(locationBatch, "app_details", "");
            }
            if(preferenceStore.isGeofenceEventsEnabled()){
                putValue(locationBatch, "geofence_events", "");
            }
            if(preferenceStore.isTripsEventsEnabled()){
                putValue(locationBatch, "trips_events", "");
            }
            if(preferenceStore.isLocationEventsEnabled()){
                putValue(locationBatch, "location_events", "");
            }
            if(preferenceStore.isEventListenerEnabled()){
                putValue(locationBatch, "event_listener", "");
            }
            if(preferenceStore.isAirplaneModeEnabled()){
                putValue(locationBatch, "airplane_mode",
                        Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
            }
            if(preferenceStore.isDiscardedEnabled()){
                // discarded carries the trackingMethod argument unchanged.
                putValue(locationBatch, "discarded", trackingMethod);
            }
            if(preferenceStore.isCellularSignalStrengthEnabled()) {
                SignalStub cellularSignalStrength = DeviceInfo.getLteSignal(context);
                if (cellularSignalStrength != null) {
                    // Signal data and 5G metrics go in as JSON text, a string value, not as nested
                    // objects like centroid. A null reading becomes "".
                    putValue(locationBatch, "cellular_signal_strength", gson.toJson(cellularSignalStrength));
                } else {
                    putValue(locationBatch, "cellular_signal_strength", null);
                }
            }

            if(preferenceStore.isFiveGSpecificMetricsEnabled()) {
                SignalFilter Metrics = DeviceInfo.getNrSignal(context);
                if (Metrics != null) {
                    putValue(locationBatch, "5g_specific_metrics", gson.toJson(Metrics));
                } else {
                    putValue(locationBatch, "5g_specific_metrics", null);
                }
            }

            // Acts as an allow-list: only keys named below with their flag on are copied, and any
            // other key in the map is skipped. A new key therefore needs an entry here. Values are
            // copied as they are, and a null value becomes "".
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) deviceHealthCollector.cellIdentityData).entrySet()) {
                String key = entry.getKey();

                // Check if the preference is enabled for the current key.
                // If not enabled, skip to the next entry by continuing the loop.
                boolean isEnabled =
                        ("mcc".equals(key) && preferenceStore.isMccEnabled()) ||
                        ("mnc".equals(key) && preferenceStore.isMncEnabled()) ||
                        ("carrier_iso_country_code".equals(key) && preferenceStore.isCarrierIsoCountryCodeEnabled()) ||
                        ("rat".equals(key) && preferenceStore.isRatEnabled()) ||


                        ("cid".equals(key) && backingStore.getBoolean2("cid_pub")) ||
                        ("lac".equals(key) && preferenceStore.isLacEnabled()) ||
                        ("psc".equals(key) && preferenceStore.isPscEnabled()) ||
                        ("enodeb_id".equals(key) && preferenceStore.isEnodebIdEnabled()) ||
                        ("tac".equals(key) && preferenceStore.isTacEnabled()) ||
                        ("pci".equals(key) && backingStore.getBoolean2("pci_pub")) ||
                        ("nci".equals(key) && backingStore.getBoolean2("nci_pub")) ||
                        ("ta".equals(key) && backingStore.getBoolean2("ta_pub")) ||

                        ("arfcn".equals(key) && backingStore.getBoolean2("arfcn_pub")) ||
                        ("earfcn".equals(key) && backingStore.getBoolean2("earfcn_pub")) ||
                        ("rssi".equals(key) && backingStore.getBoolean2("rssi_pub")) ||
                        ("signal_level".equals(key) && backingStore.getBoolean2("signalLevel_pub")) ||
                        ("rsrp".equals(key) && backingStore.getBoolean2("rsrp_pub"))||
                        ("rsrq".equals(key) && backingStore.getBoolean2("rsrq_pub")) ||
                        ("cqi".equals(key) && backingStore.getBoolean2("cqi_pub")) ||
                        ("ber".equals(key) && backingStore.getBoolean2("ber_pub")) ||
                        ("uarfcn".equals(key) && backingStore.getBoolean2("uarfcn_pub"));

                if (!isEnabled) {
                    continue;
                }

                // Written under the map's own key, so a collector key equal to an earlier field
                // name replaces that field.
                putValue(locationBatch, key, entry.getValue());
            }
            // Runs after the identity loop, so for keys in both maps (pci, nci, ta, arfcn, earfcn,
            // rssi and others) the signal value replaces the identity value. bsi is gated by
            // cid_pub.
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) deviceHealthCollector.cellSignalData).entrySet()) {
                String key = entry.getKey();

                // Check if the preference is enabled for the current key.
                // If not enabled, skip to the next entry by continuing the loop.
                boolean isEnabled =
                        ("pci".equals(key) && backingStore.getBoolean2("pci_pub")) ||
                        ("bsi".equals(key) && backingStore.getBoolean2("cid_pub")) ||
                        ("nci".equals(key) && backingStore.getBoolean2("nci_pub")) ||
                        ("ta".equals(key) && backingStore.getBoolean2("ta_pub")) ||
                        ("arfcn".equals(key) && backingStore.getBoolean2("arfcn_pub")) ||
                        ("earfcn".equals(key) && backingStore.getBoolean2("earfcn_pub")) ||
                        ("rssi".equals(key) && backingStore.getBoolean2("rssi_pub")) ||
                        ("signal_level".equals(key) && backingStore.getBoolean2("signalLevel_pub")) ||
                        ("rsrp".equals(key) && backingStore.getBoolean2("rsrp_pub"))||
                        ("rsrq".equals(key) && backingStore.getBoolean2("rsrq_pub")) ||
                        ("cqi".equals(key) && backingStore.getBoolean2("cqi_pub")) ||
                        ("ber".equals(key) && backingStore.getBoolean2("ber_pub")) ||
                        ("uarfcn".equals(key) && backingStore.getBoolean2("uarfcn_pub"));

                if (!isEnabled) {
                    continue;
                }

                putValue(locationBatch, key, entry.getValue());
            }

            // --- Wi-Fi Info (conditional, respects preference flags) ---
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) deviceHealthCollector.wifiData).entrySet()) {
                // Only the Wi-Fi keys listed here are copied. wifi_ssid is not among them; it
                // comes from the earlier flag instead.
                String key = entry.getKey();

                // Check if the preference is enabled for the current key.
                // If not enabled, skip to the next entry by continuing the loop.
                boolean isEnabled =
                        ("wifi_signal_strength".equals(key) && preferenceStore.isWifiSignalStrengthEnabled()) ||
                        ("wifi_bssid".equals(key) && preferenceStore.isWifiBssidEnabled()) ||
                        ("wifi_rssi".equals(key) && preferenceStore.isWifiRssiEnabled()) ||
                        ("wifi_mac_address".equals(key) && preferenceStore.isWifiMacAddressEnabled()) ||
                        ("wifi_frequency_band".equals(key) && preferenceStore.isWifiFrequencyBandEnabled()) ||
                        ("wifi_channel_number".equals(key) && preferenceStore.isWifiChannelNumberEnabled()) ||
                        ("wifi_link_speed".equals(key) && preferenceStore.isWifiLinkSpeedEnabled()) ||
                        ("wifi_security_type".equals(key) && preferenceStore.isWifiSecurityTypeEnabled()) ||
                        ("wifi_dhcp_gateway".equals(key) && preferenceStore.isWifiDhcpGatewayEnabled()) ||
                        ("wifi_dhcp_dns".equals(key) && preferenceStore.isWifiDhcpDnsEnabled()) ||
                        ("wifi_bytes_transferred_tx".equals(key) && preferenceStore.isWifiBytesTransferredTxEnabled()) ||
                        ("wifi_bytes_transferred_rx".equals(key) && preferenceStore.isWifiBytesTransferredRxEnabled()) ||
                        ("wifi_proxy_setting_host".equals(key) && preferenceStore.isWifiProxySettingHostEnabled()) ||
                        ("wifi_proxy_setting_port".equals(key) && preferenceStore.isWifiProxySettingPortEnabled()) ||
                        ("wifi_channel_width".equals(key) && preferenceStore.isWifiChannelWidthEnabled()) ||
                        ("wifi_subnet_mask".equals(key) && preferenceStore.isWifiSubnetMaskEnabled()) ||
                        ("wifi_lease_duration".equals(key) && preferenceStore.isWifiLeaseDurationEnabled()) ||
                        ("hidden_wifi_detection".equals(key) && preferenceStore.isHiddenWifiDetectionEnabled()) ||
                        ("hidden_wifi_detection_details".equals(key) && preferenceStore.isHiddenWifiDetectionDetailsEnabled()) ||
                        ("scan_nearby_wifi".equals(key) && preferenceStore.isScanNearbyWifiEnabled());

                if (!isEnabled) {
                    continue;
                }

                putValue(locationBatch, key, entry.getValue());
            }

            for (Map.Entry<String, Object> entry : ((Map<String, Object>) deviceHealthCollector.networkData).entrySet()) {
                // Same allow-list rule for network keys. This loop runs last, so its values win on
                // any key shared with the earlier maps.
                String key = entry.getKey();

                // Check if the preference is enabled for the current key.
                // If not enabled, skip to the next entry by continuing the loop.
                boolean isEnabled =
                        ("network_interface_name".equals(key) && preferenceStore.isNetworkInterfaceNameEnabled()) ||
                        ("dns_server".equals(key) && preferenceStore.isDnsServerEnabled()) ||
                        ("vpn_active".equals(key) && preferenceStore.isVpnActiveEnabled()) ||
                        ("captive_portal_status".equals(key) && preferenceStore.isCaptivePortalStatusEnabled()) ||
                        ("metered_connection_status".equals(key) && preferenceStore.isMeteredConnectionStatusEnabled()) ||
                        ("upstream_bandwidth_estimate".equals(key) && preferenceStore.isUpstreamBandwidthEstimateEnabled()) ||
                        ("downstream_bandwidth_estimate".equals(key) && preferenceStore.isDownstreamBandwidthEstimateEnabled()) ||
                        ("roaming_status".equals(key) && preferenceStore.isRoamingStatusEnabled()) ||
                        ("sim_state".equals(key) && preferenceStore.isSimStateEnabled()) ||
                        ("active_subscription_info".equals(key) && preferenceStore.isActiveSubscriptionInfoEnabled()) ||
                        ("subscription_info".equals(key) && preferenceStore.isSubscriptionInfoEnabled()) ||
                        ("esim_info".equals(key) && preferenceStore.isEsimInfoEnabled()) ||
                        ("preferred_network_mode".equals(key) && preferenceStore.isPreferredNetworkModeEnabled()) ||
                        ("cellid_based_location".equals(key) && preferenceStore.isCellidBasedLocationEnabled()) ||
                        ("carrier_config_manager".equals(key) && preferenceStore.isCarrierConfigManagerEnabled());

                if (!isEnabled) {
                    continue;
                }

                putValue(locationBatch, key, entry.getValue());
            }

            if(preferenceStore.isPublicIpAddressApiEnabled()) {
                // Reads the stored key "public_ip", which is separate from the "public_ip_" key
                // used for public_ip_address.
                String publicIPAddressAPI = backingStore.getString2("public_ip");
                putValue(locationBatch, "public_ip_address_api", publicIPAddressAPI);
            }

            // Reached only after every field was added without an exception; the finished object
            // is handed over together with the identity.
            BatchCsvExporter.getInstance(context).onBatchReceived(identity, locationBatch);
        }
        catch (Exception e) {
            // The failure is only printed. The caller gets no signal, and the event is not
            // retried.
            e.printStackTrace();
        }
    }

    // --- JSON Helper ---

    /**
     * Puts a key/value into the provided JSONObject. If value is null an
     * empty string is placed for the key.
     */
    public static void putValue(JSONObject jsonObject, String key, Object value) throws JSONException {
        // Null becomes "" instead of being passed through, because org.json's put(key, null)
        // removes the key. This keeps every requested key present. JSONObject.NULL is not null, so
        // it still goes in as a JSON null.
        if (value != null) {
            jsonObject.put(key, value);
        } else {
            jsonObject.put(key, "");
        }
    }
}
