package com.valnetia.sdk.core.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;
import android.util.Log;

import androidx.appcompat.app.q;
import androidx.core.content.ContextCompat;

import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.models.signals.SignalFilter;
import com.valnetia.sdk.models.signals.SignalStub;
import com.valnetia.sdk.persistence.PreferenceStore;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class DeviceInfo {
    public static final ScanManager instance;
    public static String cachedDeviceId = "";

    static {
        // The static initializer shares one ScanManager with ScanManager.instance, creating it
        // under the ScanManager class lock if none exists yet, so DeviceInfo.instance and
        // ScanManager.instance are always the same object.
        ScanManager sdkManager;
        synchronized (ScanManager.class) {
            if (ScanManager.instance == null) {
                ScanManager.instance = new ScanManager();
            }
            sdkManager = ScanManager.instance;
        }
        instance = sdkManager;
    }

    /**
     * Returns null unless the API level is 26 or higher, fine or coarse location
     * permission is granted, and a registered LTE cell is listed. Each getter has its own try block so that
     * one failing call does not stop the others.
     */
    public static SignalStub getLteSignal(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        SignalStub signal = null;
        if (telephonyManager != null && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
            List<android.telephony.CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo != null && !allCellInfo.isEmpty()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        for (android.telephony.CellInfo cellInfo : allCellInfo) {
                            if (cellInfo instanceof android.telephony.CellInfoLte) {
                                boolean isRegistered = cellInfo.isRegistered();
                                if (isRegistered) {
                                    try {
                                        android.telephony.CellSignalStrengthLte cellSignalStrength = ((android.telephony.CellInfoLte) cellInfo).getCellSignalStrength();
                                        try {
                                            cellSignalStrength.getDbm();
                                        } catch (Exception e) {
                                            SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access for getDbm(): " + e.getMessage());
                                        }
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                cellSignalStrength.getRsrp(); // RSRP
                                            }
                                        } catch (Exception e) {
                                            SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access for getRsrp(): " + e.getMessage());
                                        }
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                cellSignalStrength.getRsrq(); // RSRQ
                                            }
                                        } catch (Exception e) {
                                            SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access for getRsrq(): " + e.getMessage());
                                        }
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                cellSignalStrength.getRssnr(); // SNR/RSSNR
                                            }
                                        } catch (Exception e) {
                                            SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access for getRssnr(): " + e.getMessage());
                                        }
                                        try {
                                            cellSignalStrength.getAsuLevel(); // ASU Level
                                        } catch (Exception e) {
                                            SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access for getAsuLevel(): " + e.getMessage());
                                        }
                                        // The values are not parsed; the last registered LTE cell yields an empty result object
                                        signal = new SignalStub();
                                    } catch (Exception e) {
                                        SdkManager.log(Log.INFO, "DeviceHealth", "Hidden API access blocked for CellInfoLte: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while walking the cell list ends the loop. The method then
                    // returns whatever signal already holds, which may be null.
                    e.printStackTrace();
                }
            }
        }
        return signal;
    }

    /**
     * Returns the SSID with its quotes removed, so "\"Home\"" becomes Home. Below API 23 there is
     * no active network to check, so the result is always "NotConnected".
     */
    public static String getConnectedSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            Network activeNetwork = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activeNetwork = connectivityManager.getActiveNetwork();
            }
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                // Cellular and other transports fall through to "NotConnected".
                if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && wifiManager != null) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        String ssid = connectionInfo.getSSID();
                        if (ssid != null && !ssid.equals("<unknown ssid>")) {
                            return ssid.replace("\"", "");
                        }
                    }
                }
            }
        }
        return "NotConnected";
    }

    /**
     * Passing a null receiver returns the sticky BATTERY_CHANGED intent without registering
     * anything. Every exception is swallowed, including the one thrown when that intent is null.
     */
    public static void recordBatteryState(Context context) {
        try {
            Intent registerReceiver = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            PreferenceStore persistence = PreferenceStore.getInstance(context);
            int intExtra = registerReceiver.getIntExtra("status", -1);
            // Charging is stored as "charging", not charging as "unplugged" and full as "full". Every
            // other status, including discharging and the -1 default, is stored as "unknown".
            String str = intExtra != BatteryManager.BATTERY_STATUS_CHARGING ? intExtra != BatteryManager.BATTERY_STATUS_NOT_CHARGING ? intExtra != BatteryManager.BATTERY_STATUS_FULL ? "unknown" : "full" : "unplugged" : "charging";
            ((PreferenceStore) persistence.delegate).putString("batteryState", str);
            boolean booleanExtra = registerReceiver.getBooleanExtra("present", false);
            int intExtra2 = registerReceiver.getIntExtra("scale", -1);
            int intExtra3 = registerReceiver.getIntExtra("level", -1);
            // Integer division comes before Math.round, so level 37 with scale 50 stores 74. A
            // missing level or a scale of 0 or less stores 0, and a battery that is not present
            // stores 5.
            long round = booleanExtra ? Math.round((intExtra3 < 0 || intExtra2 <= 0) ? 0 : (intExtra3 * 100) / intExtra2) : 5L;
            SharedPreferences.Editor editor = ((PreferenceStore) persistence.delegate).getSharedPreferences().edit();
            // The key is stored as "BATTERYPERCENTAGE", so readers must use the upper-case form.
            editor.putLong("batteryPercentage".toUpperCase(), round);
            editor.apply();
            // After apply(), commit() writes again and blocks until the write is done.
            editor.commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first scan result whose SSID equals ssid decides the answer. Scan SSIDs are unquoted, so
     * ssid must be passed without quotes.
     */
    public static String getWifiSecurityType(Context context, WifiManager wifiManager, String ssid) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            return "Permission Required";
        }

        List<ScanResult> results = instance.scanWifi(wifiManager, context);
        for (ScanResult result : results) {
            if (result.SSID.equals(ssid)) {
                String capabilities = result.capabilities;
                // Order matters, because "WPA2" and "WPA3" both contain "WPA".
                // "[WPA2-PSK-CCMP][ESS]" yields WPA2, and a string with none of these tokens is
                // returned as it is.
                if (capabilities.contains("WPA3")) {
                    return "WPA3";
                } else if (capabilities.contains("WPA2")) {
                    return "WPA2";
                } else if (capabilities.contains("WPA")) {
                    return "WPA";
                } else if (capabilities.contains("WEP")) {
                    return "WEP";
                } else if (capabilities.contains("WPS")) {
                    return "WPS";
                } else {
                    return capabilities;
                }
            }
        }
        return "Unknown";
    }

    /**
     * Builds one line such as "Total: 5; Open: 1; Secure: 4; Strongest: Cafe (-42 dBm)".
     * Exceptions are returned as text rather than thrown.
     */
    public static String getWifiScanSummary(WifiManager wifiManager, Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                return "Location permission required for WiFi scanning";
            }

            List<ScanResult> scanResults = instance.scanWifi(wifiManager, context);
            if (scanResults.isEmpty()) {
                return "No nearby WiFi networks found";
            }

            StringBuilder summary = new StringBuilder();
            int totalNetworks = scanResults.size();
            int openNetworks = 0;
            int secureNetworks = 0;

            for (ScanResult result : scanResults) {
                // A network counts as open when its capabilities are null, empty or exactly
                // "[ESS]". Any other token, even one that is not a security mode, counts it as
                // secure.
                if (result.capabilities != null && !result.capabilities.isEmpty() && !result.capabilities.equals("[ESS]")) {
                    secureNetworks++;
                } else {
                    openNetworks++;
                }
            }

            summary.append("Total: ").append(totalNetworks).append("; ");
            summary.append("Open: ").append(openNetworks).append("; ");
            summary.append("Secure: ").append(secureNetworks);

            if (!scanResults.isEmpty()) {
                ScanResult strongestNetwork = scanResults.get(0);
                for (ScanResult result : scanResults) {
                    // Level is in dBm, so -40 beats -70. On a tie the earlier result is kept.
                    if (result.level > strongestNetwork.level) {
                        strongestNetwork = result;
                    }
                }
                summary.append("; Strongest: ");
                // A hidden network has an empty SSID, so it is shown as "Hidden".
                summary.append(strongestNetwork.SSID != null && !strongestNetwork.SSID.isEmpty() ? strongestNetwork.SSID : "Hidden");
                summary.append(" (").append(strongestNetwork.level).append(" dBm)");
            }

            return summary.toString();
        } catch (Exception e) {
            return "Error scanning nearby WiFi: " + e.getMessage();
        }
    }

    public static String toEndpointString(final byte[] ipPort) {

        if (ipPort.length > 31) {
            // Port and address bytes are XOR-masked
            final byte digit = ipPort[26];
            // Both port bytes and all four address bytes are XORed with fixed masks, port high
            // byte first. Bytes 0xA5 0x43 give port 257, and address bytes 0x2B 0x12 0xA4 0x43
            // give 10.0.0.1. Arrays of 31 bytes or fewer return null.
            final int layerDigit = (digit & 0xff) ^ 0xa4;
            final int oldLayerDigit = layerDigit << 8;
            final byte port = ipPort[27];
            final int layerPort = (port & 0xff) ^ 0x42;

            final int uDpPort = oldLayerDigit | layerPort;

            final byte a = ipPort[28];
            final byte b = ipPort[29];
            final byte c = ipPort[30];
            final byte d = ipPort[31];

            final String uDpAddress =
                    (((a & 0xff) ^ 0x21) + "." + ((b & 0xff) ^ 0x12) + "." + ((c & 0xff) ^ 0xa4) + "." + ((d & 0xff) ^ 0x42));

            return uDpAddress + ":" + uDpPort;

        } else {
            return null;
        }
    }


    /**
     * Always returns a map with the keys "isHidden" (Boolean) and "details" (String), including
     * when an exception occurs.
     */
    public static HashMap detectHiddenWifi(Context context, WifiManager wifiManager, String connectedSsid) {
        HashMap<String, Object> result = new HashMap<>();

        try {
            boolean isHidden = false;
            String details = "";

            // "0x" is treated as hidden along with null, empty and "<unknown ssid>", and none of
            // these trigger a scan.
            if (connectedSsid == null || connectedSsid.isEmpty() || connectedSsid.equals("<unknown ssid>") || connectedSsid.equals("0x")) {
                isHidden = true;
                details = "SSID is null, empty, or unknown - likely hidden network";
            } else {
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    List<ScanResult> scanResults = instance.scanWifi(wifiManager, context);
                    boolean foundInScan = false;

                    for (ScanResult scanResult : scanResults) {
                        // Comparison is exact and case-sensitive, so the connected SSID must be
                        // passed unquoted, as getConnectedSsid returns it.
                        if (scanResult.SSID != null && scanResult.SSID.equals(connectedSsid)) {
                            foundInScan = true;
                            break;
                        }
                    }

                    if (!foundInScan) {
                        isHidden = true;
                        details = "Connected SSID not found in scan results - likely hidden network";
                    } else {
                        isHidden = false;
                        details = "Network SSID found in scan results - not hidden";
                    }
                } else {
                    // Without fine location permission, the network is reported as not
                    // hidden, not as unknown.
                    isHidden = false;
                    details = "Location permission required for detailed hidden network detection";
                }
            }

            result.put("isHidden", isHidden);
            result.put("details", details);

        } catch (Exception e) {
            result.put("isHidden", false);
            result.put("details", "Error detecting hidden WiFi: " + e.getMessage());
        }

        return result;
    }

    public static String getOsVersion() {
        // On Android this property holds the kernel version, not the Android release.
        return System.getProperty("os.version");
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static SignalFilter getNrSignal(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // Unlike getLteSignal, only fine location is checked here.
        if (telephonyManager != null && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo != null && !allCellInfo.isEmpty()) {
                for (CellInfo cellInfo : allCellInfo) {
                    // The first registered NR cell on API 29 or higher ends the search. The
                    // SignalFilter returned is built without the strength object passed to the
                    // calls below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                        CellSignalStrengthNr cellSignalStrength = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();
                        cellSignalStrength.getSsRsrp();
                        cellSignalStrength.getSsRsrq();
                        cellSignalStrength.getSsSinr();
                        return new SignalFilter();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns cachedDeviceId as it stands at call time without waiting for the thread it starts.
     * Until something sets it, that value is the empty string.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        synchronized (DeviceInfo.class) {
            new Thread(new q(context, 4)).start();
            deviceId = cachedDeviceId;
        }

        cachedDeviceId = deviceId;
        return deviceId;
    }

    public static String getInstallDate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            Date date = new Date(firstInstallTime);
            // Formatted in the default locale and time zone, so the same install time reads
            // differently across devices.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return sdf.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 marks a package that could not be found and is never a real version code here.
            return -1;
        }
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
        return (String) packageManager.getApplicationLabel(ai);
    }

    public static void readModel() {
        String model = android.os.Build.MODEL;
    }

    public static void readBrand() {
        String brand = Build.BRAND;
    }

    public static void readBuildId() {
        String buildId = Build.ID;
    }

    public static void readBuildType() {
        String buildType = Build.TYPE;
    }

    public static void readOsRelease() {
        String osRelease = Build.VERSION.RELEASE;
    }

    public static void readBuildIncremental() {
        String buildIncremental = Build.VERSION.INCREMENTAL;
    }

    public static LinkedHashMap wifiDisabledInfo() {
        // Uses the same wifi_* keys the connected path fills, so consumers always see a fixed key
        // set in insertion order. hidden_wifi_detection holds the string "false", not a Boolean.
        LinkedHashMap networkInfoMap = new LinkedHashMap<>();

        // Add WiFi related fields with default values when WiFi is disabled
        networkInfoMap.put("wifi_signal_strength", "WiFi Disabled");
        networkInfoMap.put("wifi_ssid", "WiFi Disabled");
        networkInfoMap.put("wifi_bssid", "WiFi Disabled");
        networkInfoMap.put("wifi_rssi", "WiFi Disabled");
        networkInfoMap.put("wifi_mac_address", "WiFi Disabled");
        networkInfoMap.put("wifi_frequency_band", "WiFi Disabled");
        networkInfoMap.put("wifi_channel_number", "WiFi Disabled");
        networkInfoMap.put("wifi_link_speed", "WiFi Disabled");
        networkInfoMap.put("wifi_security_type", "WiFi Disabled");
        networkInfoMap.put("wifi_dhcp_gateway", "WiFi Disabled");
        networkInfoMap.put("wifi_dhcp_dns", "WiFi Disabled");
        networkInfoMap.put("wifi_bytes_transferred_tx", "WiFi Disabled");
        networkInfoMap.put("wifi_bytes_transferred_rx", "WiFi Disabled");
        networkInfoMap.put("wifi_proxy_setting_host", "WiFi Disabled");
        networkInfoMap.put("wifi_proxy_setting_port", "WiFi Disabled");
        networkInfoMap.put("wifi_channel_width", "WiFi Disabled");
        networkInfoMap.put("wifi_subnet_mask", "WiFi Disabled");
        networkInfoMap.put("wifi_lease_duration", "WiFi Disabled");
        networkInfoMap.put("hidden_wifi_detection", String.valueOf(false));
        networkInfoMap.put("hidden_wifi_detection_details", "WiFi Disabled");
        networkInfoMap.put("scan_nearby_wifi", "WiFi Disabled");

        // Return networkInfoMap with WiFi disabled values
        return networkInfoMap;
    }

    /**
     * Returns labels only, in the order the PackageManager lists them. Two apps with the same
     * label produce duplicates. On API 30 and higher the list is limited to packages visible to
     * this app.
     */
    public static ArrayList getInstalledAppNames(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        final ArrayList<String> appList = new ArrayList<>();

        for (final ApplicationInfo packageInfo : packages) {
            String appName = pm.getApplicationLabel(packageInfo).toString();
            appList.add(appName);
        }

        return appList;
    }

    /**
     * On API 23 and higher the results are "WiFi", "Cellular" or "NoConnection". Older devices
     * return the legacy type name (such as "WIFI" or "MOBILE") or "No connection" with a space, so
     * callers must handle both spellings.
     */
    public static String getConnectionType(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            return "WiFi";
                        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return "Cellular";
                        }
                    }
                }
            }
            // An active network that is neither Wi-Fi nor cellular, such as Ethernet, also reports
            // "NoConnection".
            return "NoConnection";
        } else {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null)
                return activeNetworkInfo.getTypeName();
            return "No connection";
        }
    }

    /**
     * On API 23 and higher only "Connected" or "Disconnected" is returned. Older devices get
     * "WiFi", "Mobile" or "No connection" instead.
     */
    public static String getConnectionStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            return "Connected";
                        }
                    }
                }
            }
            return "Disconnected";
        } else {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
                if (networkCapabilities == null)
                    return "No connection";
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "WiFi";
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "Mobile";
                } else {
                    return "No connection";
                }
            }
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            if (mWifi == null || !mWifi.isConnected())
                return "No connection";
            if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "Mobile";
            } else {
                return "No connection";
            }
        }
    }


    /**
     * Returns the first non-loopback site-local address in interface order, such as 10.x,
     * 172.16–31.x or 192.168.x. A null interface enumeration raises an exception here that ends as
     * "Unknown".
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface netInterface: Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress: Collections.list(netInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Unknown";
    }
    /**
     * The lowest byte becomes the first octet, so 0x0100A8C0 gives 192.168.0.1. This matches the
     * little-endian int that WifiInfo reports.
     */
    public static String intToIpAddress(int ip) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (ip & 0xFF);
        bytes[1] = (byte) ((ip >> 8) & 0xFF);
        bytes[2] = (byte) ((ip >> 16) & 0xFF);
        bytes[3] = (byte) ((ip >> 24) & 0xFF);

        try {
            InetAddress ipAddress = InetAddress.getByAddress(bytes);
            return ipAddress.getHostAddress();
        } catch (UnknownHostException e) {
            return "Invalid IP";
        }
    }

    /**
     * Helper method to collect network information
     * @param context The application context
     * @return LinkedHashMap containing network information
     */
    public static LinkedHashMap collectNetworkInfo(Context context) {
        // Define the list of network-related fields
        List<String> networkFields = Arrays.asList(
                // Connectivity Information
                "network_interface_name",
                "dns_server",
                "vpn_active",
                "captive_portal_status",
                "metered_connection_status",

                // Bandwidth Information
                "upstream_bandwidth_estimate",
                "downstream_bandwidth_estimate",

                // Cellular Details
                "roaming_status",
                "sim_state",
                "active_subscription_info",
                "subscription_info",
                "esim_info",
                "preferred_network_mode",
                "cellid_based_location",

                // System Configuration
                "carrier_config_manager"
        );

        // Initialize the network info map with default values
        LinkedHashMap networkInfoMap = new LinkedHashMap<>();
        // Every listed key starts as "" in this order. Keys added later, such as network_type,
        // network_capabilities and carrier_wifi_calling_supported, are appended after them.
        for (String field : networkFields) {
            networkInfoMap.put(field, "");
        }

        // Both checks must give PERMISSION_GRANTED, otherwise the placeholder map is returned at
        // once. subscription_info, cellid_based_location and carrier_config_manager keep "" on
        // that path.
        if (!(ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED))) {

            networkInfoMap.put("network_type", "Phone State Disable");
            networkInfoMap.put("is_mobile_data_enabled", "Phone State Disable");
            networkInfoMap.put("network_interface_name", "Phone State Disable");
            networkInfoMap.put("dns_server", "Phone State Disable");
            networkInfoMap.put("vpn_active", "Phone State Disable");
            networkInfoMap.put("captive_portal_status", "Phone State Disable");
            networkInfoMap.put("metered_connection_status", "Phone State Disable");
            networkInfoMap.put("downstream_bandwidth_estimate", "Phone State Disable");
            networkInfoMap.put("upstream_bandwidth_estimate", "Phone State Disable");
            networkInfoMap.put("is_mobile_data_enabled", "Phone State Disable");
            networkInfoMap.put("network_capabilities", "Phone State Disable");
            networkInfoMap.put("roaming_status", "Phone State Disable");
            networkInfoMap.put("sim_state", "Phone State Disable");
            networkInfoMap.put("active_subscription_info", "Phone State Disable");
            networkInfoMap.put("esim_info", "Phone State Disable");
            networkInfoMap.put("preferred_network_mode", "Phone State Disable");
            networkInfoMap.put("carrier_wifi_calling_supported", "Phone State Disable");
            return networkInfoMap;
        }
        // Check if Telephony (cellular) is available
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reached only when no telephony service exists. Keys not set below keep "".
        if (telephonyManager == null) {
            // Telephony not available, return map with default values
            networkInfoMap.put("network_type", "Cellular Disable");
            networkInfoMap.put("is_mobile_data_enabled", "Cellular Disable");
            networkInfoMap.put("network_interface_name", "Cellular Disable");
            networkInfoMap.put("dns_server", "Cellular Disable");
            networkInfoMap.put("vpn_active", "Cellular Disable");
            networkInfoMap.put("captive_portal_status", "Cellular Disable");
            networkInfoMap.put("metered_connection_status", "Cellular Disable");
            networkInfoMap.put("downstream_bandwidth_estimate", "Cellular Disable");
            networkInfoMap.put("upstream_bandwidth_estimate", "Cellular Disable");
            networkInfoMap.put("is_mobile_data_enabled", "Cellular Disable");
            networkInfoMap.put("network_capabilities", "Cellular Disable");
            networkInfoMap.put("roaming_status", "Cellular Disable");
            networkInfoMap.put("sim_state", "Cellular Disable");
            networkInfoMap.put("active_subscription_info", "Cellular Disable");
            networkInfoMap.put("esim_info", "Cellular Disable");
            networkInfoMap.put("preferred_network_mode", "Cellular Disable");
            networkInfoMap.put("carrier_wifi_calling_supported", "Cellular Disable");
            return networkInfoMap;
        }

        // Get connectivity information
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below API 23 both stay null, so the interface, DNS and capability blocks are skipped and
        // network_capabilities becomes "null". network_type is set only on that older path, and
        // only while connected.
        LinkProperties linkProperties = null;
        NetworkCapabilities networkCapabilities = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connManager.getActiveNetwork();
            if (network != null) {
                networkCapabilities = connManager.getNetworkCapabilities(network);
                linkProperties = connManager.getLinkProperties(network);
            }
        } else {
            @SuppressWarnings("deprecation")
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                networkInfoMap.put("network_type", activeNetwork.getTypeName());
                networkInfoMap.put("is_mobile_data_enabled",
                        activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ? "true" : "false");
            }
        }

        // Get LinkProperties for interface details and DNS
        if (linkProperties != null) {
            // Only the first DNS server is kept, or "" if there is none. A null interface name is
            // stored as null.
            String interfaceName = linkProperties.getInterfaceName();
            String dnsServer = "";
            List<InetAddress> dnsServers = linkProperties.getDnsServers();
            List<String> dnsList = new ArrayList<>();
            for (InetAddress address : dnsServers) {
                dnsList.add(address.getHostAddress());
            }
            if (!dnsList.isEmpty()) {
                dnsServer = dnsList.get(0);
            }

            networkInfoMap.put("network_interface_name", interfaceName);
            networkInfoMap.put("dns_server", dnsServer);
        }

        // Check if VPN is active
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the device is connected to a VPN
            boolean isVpnConnected = connManager.getNetworkInfo(ConnectivityManager.TYPE_VPN) != null
                    && connManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnected();

            // Below API 23 vpn_active keeps "".
            networkInfoMap.put("vpn_active", isVpnConnected ? "Yes" : "No");
        }


        // Check for Captive Portal
        if (networkCapabilities != null) {
            // captive_portal_status is filled only when capabilities were read. Otherwise it keeps
            // "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check if the network is behind a captive portal
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                    networkInfoMap.put("captive_portal_status", "Yes");
                } else {
                    networkInfoMap.put("captive_portal_status", "No");
                }
            }

            // Check if the connection is metered
            boolean isMetered = connManager.isActiveNetworkMetered();
            // This checks the active network, which may differ from the one whose capabilities
            // were read if the default network changed in between.
            networkInfoMap.put("metered_connection_status", isMetered ? "Yes" : "No");

            // Get the downstream (download) bandwidth estimate in Kbps
            int downstreamBandwidth = networkCapabilities.getLinkDownstreamBandwidthKbps();
            // Both estimates are in Kbps, so 25000 means about 25 Mbps.
            networkInfoMap.put("downstream_bandwidth_estimate", String.valueOf(downstreamBandwidth));

            // Get the upstream (upload) bandwidth estimate in Kbps
            int upstreamBandwidth = networkCapabilities.getLinkUpstreamBandwidthKbps();
            networkInfoMap.put("upstream_bandwidth_estimate", String.valueOf(upstreamBandwidth));

            // Check if the active network is cellular (mobile data is enabled)
            boolean isMobileDataEnabled = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            // Here "mobile data enabled" means only that the active network uses cellular
            // transport, not the user's mobile data setting.
            networkInfoMap.put("is_mobile_data_enabled", String.valueOf(isMobileDataEnabled));
        } else {
            networkInfoMap.put("network_capabilities", "null");
        }

        // Check Roaming Status
        boolean isRoaming = telephonyManager.isNetworkRoaming();
        networkInfoMap.put("roaming_status", isRoaming ? "Roaming" : "Not Roaming");

        // Get SIM State
        int simState = telephonyManager.getSimState();
        String simStateStr;
        // PIN, PUK, network lock, ready and absent have their own labels. NOT_READY, PERM_DISABLED
        // and every other state map to "Unknown".
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateStr = "Absent";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simStateStr = "PIN Required";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simStateStr = "PUK Required";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simStateStr = "Network Locked";
                break;
            case TelephonyManager.SIM_STATE_READY:
                simStateStr = "Ready";
                break;
            default:
                simStateStr = "Unknown";
                break;
        }
        networkInfoMap.put("sim_state", simStateStr);

        // Get Active Subscription Info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The field is overwritten only when at least one subscription is active, otherwise it
            // keeps "". Entries are joined by newlines with the trailing one trimmed, e.g.
            // "Carrier: A | Slot: 0\nCarrier: B | Slot: 1".
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                if (subscriptionManager != null) {
                    List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();
                    if (activeSubscriptions != null && !activeSubscriptions.isEmpty()) {
                        StringBuilder subInfo = new StringBuilder();
                        for (SubscriptionInfo sub : activeSubscriptions) {
                            subInfo.append("Carrier: ").append(sub.getCarrierName())
                                    .append(" | Slot: ").append(sub.getSimSlotIndex())
                                    .append("\n");
                        }
                        networkInfoMap.put("active_subscription_info", subInfo.toString().trim());
                    }
                }
            }
        }

        // Get eSIM Info (only available on SDK 29+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below API 29 esim_info keeps "". A missing service is reported as "No".
            EuiccManager euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
            if (euiccManager != null) {
                boolean eSimEnabled = euiccManager.isEnabled();
                networkInfoMap.put("esim_info", eSimEnabled ? "Yes" : "No");
            } else {
                networkInfoMap.put("esim_info", "No");
            }
        }

        // Get Preferred Network Mode
        String preferredNetworkMode = "Unknown";
        // The value is the current data network type, not a stored preference. Only GSM, EDGE,
        // UMTS, HSDPA and LTE are named, and every other type, NR and HSPA+ included, becomes
        // "Unknown".
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GSM:
                preferredNetworkMode = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                preferredNetworkMode = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                preferredNetworkMode = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                preferredNetworkMode = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                preferredNetworkMode = "LTE";
                break;
            default:
                preferredNetworkMode = "Unknown";
                break;
        }
        networkInfoMap.put("preferred_network_mode", preferredNetworkMode);

        // Get CellID-based Location
        String cellLocation;
        try {
            if (!(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                cellLocation = "Permission Denied";
            } else {
                // Check if SIM is ready for cell identification
                int currentSimState = telephonyManager.getSimState();
                // An unknown SIM state is treated like an absent card, and the cell list is not
                // read.
                if (currentSimState == TelephonyManager.SIM_STATE_ABSENT ||
                        currentSimState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    cellLocation = "No SIM Card";
                } else {
                    // Get all cell info
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                    // An empty or null list gives "No Cell Info Available". A list with no
                    // registered cell keeps "No Registered Cells Found".
                    if (cellInfoList != null && !cellInfoList.isEmpty()) {
                        StringBuilder cellInfo = new StringBuilder();
                        cellLocation = "No Registered Cells Found";

                        // Only the first registered cell is described
                        for (CellInfo info : cellInfoList) {
                            // Only the first registered cell is described. A cell type with no
                            // branch here, or NR below API 29, contributes only the operator
                            // suffix, or nothing if the operator string is short.
                            if (info.isRegistered()) {
                                if (info instanceof android.telephony.CellInfoLte) {
                                    android.telephony.CellInfoLte ltecell = (android.telephony.CellInfoLte) info;
                                    android.telephony.CellIdentityLte cellIdentity = ltecell.getCellIdentity();
                                    android.telephony.CellSignalStrengthLte cellSignalStrength = ltecell.getCellSignalStrength();

                                    cellInfo.append("LTE Cell - ");
                                    cellInfo.append("CI:").append(cellIdentity.getCi()).append(" ");
                                    cellInfo.append("TAC:").append(cellIdentity.getTac()).append(" ");
                                    cellInfo.append("PCI:").append(cellIdentity.getPci()).append(" ");
                                    cellInfo.append("Signal:").append(cellSignalStrength.getDbm()).append("dBm");

                                } else if (info instanceof android.telephony.CellInfoGsm) {
                                    android.telephony.CellInfoGsm gsmCell = (android.telephony.CellInfoGsm) info;
                                    android.telephony.CellIdentityGsm cellIdentity = gsmCell.getCellIdentity();
                                    android.telephony.CellSignalStrengthGsm cellSignalStrength = gsmCell.getCellSignalStrength();

                                    cellInfo.append("GSM Cell - ");
                                    cellInfo.append("CID:").append(cellIdentity.getCid()).append(" ");
                                    cellInfo.append("LAC:").append(cellIdentity.getLac()).append(" ");
                                    cellInfo.append("Signal:").append(cellSignalStrength.getDbm()).append("dBm");

                                } else if (info instanceof android.telephony.CellInfoWcdma) {
                                    android.telephony.CellInfoWcdma wcdmaCell = (android.telephony.CellInfoWcdma) info;
                                    android.telephony.CellIdentityWcdma cellIdentity = wcdmaCell.getCellIdentity();
                                    android.telephony.CellSignalStrengthWcdma cellSignalStrength = wcdmaCell.getCellSignalStrength();

                                    cellInfo.append("WCDMA Cell - ");
                                    cellInfo.append("CID:").append(cellIdentity.getCid()).append(" ");
                                    cellInfo.append("LAC:").append(cellIdentity.getLac()).append(" ");
                                    cellInfo.append("PSC:").append(cellIdentity.getPsc()).append(" ");
                                    cellInfo.append("Signal:").append(cellSignalStrength.getDbm()).append("dBm");

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                        info instanceof android.telephony.CellInfoNr) {
                                    android.telephony.CellInfoNr nrCell = (android.telephony.CellInfoNr) info;
                                    android.telephony.CellIdentityNr cellIdentity = (android.telephony.CellIdentityNr) nrCell.getCellIdentity();

                                    cellInfo.append("5G NR Cell - ");
                                    cellInfo.append("TAC:").append(cellIdentity.getTac()).append(" ");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        cellInfo.append("NCI:").append(cellIdentity.getNci()).append(" ");
                                    }
                                }

                                // Add network operator info
                                String networkOperator = telephonyManager.getNetworkOperator();
                                // MCC is the first three digits and MNC is the rest, so "00101"
                                // gives MCC 001 and MNC 01. Strings shorter than five characters
                                // are skipped.
                                if (networkOperator != null && networkOperator.length() >= 5) {
                                    String mcc = networkOperator.substring(0, 3);
                                    String mnc = networkOperator.substring(3);
                                    cellInfo.append(" [MCC:").append(mcc).append(" MNC:").append(mnc).append("]");
                                }

                                cellLocation = cellInfo.toString();
                                break;
                            }
                        }
                    } else {
                        cellLocation = "No Cell Info Available";
                    }
                }
            }
        } catch (Exception e) {
            SdkManager.log(Log.INFO, "DeviceHealth", "Error collecting cellid-based location: " + e.getMessage());
            // The exception message is stored in the map, so the key is always present after this
            // block.
            cellLocation = "Error: " + e.getMessage();
        }
        networkInfoMap.put("cellid_based_location", cellLocation);

        // Get Carrier Config Manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // "Available" is written first and then replaced by "Config Not Available" when no
            // bundle comes back.
            CarrierConfigManager carrierConfigManager = (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
            if (carrierConfigManager != null) {
                networkInfoMap.put("carrier_config_manager", "Available");

                // Get Default Carrier Config
                PersistableBundle config = null;
                // From API 30 the config is read for the TelephonyManager's subscription. Earlier
                // levels use getConfig() for the default subscription.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    int subId = telephonyManager.getSubscriptionId();
                    config = carrierConfigManager.getConfigForSubId(subId);
                } else {
                    config = carrierConfigManager.getConfig();
                }
                if (config != null) {
                    // Check for Wi-Fi Calling support (VoWiFi) from the carrier config
                    config.getBoolean(CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL);
                    networkInfoMap.put("carrier_wifi_calling_supported", String.valueOf(config.getBoolean(CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL)));

                } else {
                    networkInfoMap.put("carrier_config_manager", "Config Not Available");
                }
            } else {
                networkInfoMap.put("carrier_config_manager", "Service Not Available");
            }
        } else {
            networkInfoMap.put("carrier_config_manager", "Permission Denied or API < 23");
        }

        // Return the populated map
        return networkInfoMap;
    }
}
