package com.valnetia.sdk.networking;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.ProxyInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valnetia.sdk.SdkManager;
import com.valnetia.sdk.core.device.DeviceInfo;
import com.valnetia.sdk.models.DistanceFilters;
import com.valnetia.sdk.models.PlaceholderModel;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.util.TimeUtils;
import org.velrolia.klara.sensor.CompassSensorListener;
import org.velrolia.klara.sensor.SensorDataException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;

/**
 * Collects cell, signal, Wi-Fi and network snapshots when built with a Context. The public Object
 * fields are reused: as maps and a model after that constructor, and as sensor objects when used
 * by startOrientationUpdates.
 */
public final class DeviceHealthCollector {
    // The same fields also hold the sensor state used by startOrientationUpdates
    public Object context;
    public Object networkData;
    public Object cellIdentityData;
    public Object cellSignalData;
    public Object wifiData;

    /**
     * Each map is filled in one of three shapes: a fixed label when telephony is missing, a
     * different label when either permission is not granted, and "No Sim Card" when the SIM is
     * absent or unknown. Only the last branch carries measured values. A failure in the identity
     * block keeps whatever keys were already written and adds an "exception" entry.
     */
    public DeviceHealthCollector(Context context, PreferenceStore sharePref) {
        String cachedId = DeviceInfo.cachedDeviceId;
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a TelephonyManager every identity key gets the same label.
            if (tm == null) {
                linkedHashMap.put("mcc", "Phone State Disable");
                linkedHashMap.put("mnc", "Phone State Disable");
                linkedHashMap.put("carrier_iso_country_code", "Phone State Disable");
                linkedHashMap.put("rat", "Phone State Disable");
                linkedHashMap.put("cid", "Phone State Disable");
                linkedHashMap.put("lac", "Phone State Disable");
                linkedHashMap.put("psc", "Phone State Disable");
                linkedHashMap.put("enodeb_id", "Phone State Disable");
                linkedHashMap.put("tac", "Phone State Disable");
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                linkedHashMap.put("mcc", "Cellular Disable");
                linkedHashMap.put("mnc", "Cellular Disable");
                // The country ISO code is still recorded in this branch. All the other keys get
                // the label.
                linkedHashMap.put("carrier_iso_country_code", tm.getNetworkCountryIso());
                linkedHashMap.put("rat", "Cellular Disable");
                linkedHashMap.put("cid", "Cellular Disable");
                linkedHashMap.put("lac", "Cellular Disable");
                linkedHashMap.put("psc", "Cellular Disable");
                linkedHashMap.put("enodeb_id", "Cellular Disable");
                linkedHashMap.put("tac", "Cellular Disable");
            } else {
                int simState = tm.getSimState();
                // An unknown SIM state is treated the same as an absent one.
                if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    linkedHashMap.put("mcc", "No Sim Card");
                    linkedHashMap.put("mnc", "No Sim Card");
                    linkedHashMap.put("carrier_iso_country_code", tm.getNetworkCountryIso());
                    linkedHashMap.put("rat", "No Sim Card");
                    linkedHashMap.put("cid", "No Sim Card");
                    linkedHashMap.put("lac", "No Sim Card");
                    linkedHashMap.put("psc", "No Sim Card");
                    linkedHashMap.put("enodeb_id", "No Sim Card");
                    linkedHashMap.put("tac", "No Sim Card");
                } else {
                    String operator = tm.getNetworkOperator();
                    // The network operator string is the 3-digit MCC followed by a 2- or 3-digit
                    // MNC. For example, "310260" gives mcc "310" and mnc "260". Strings shorter
                    // than 5 characters, including empty ones, give "unknown" for both.
                    if (operator != null && operator.length() >= 5) {
                        linkedHashMap.put("mcc", operator.substring(0, 3));
                        linkedHashMap.put("mnc", operator.substring(3));
                    } else {
                        linkedHashMap.put("mcc", "unknown");
                        linkedHashMap.put("mnc", "unknown");
                    }

                    linkedHashMap.put("carrier_iso_country_code", tm.getNetworkCountryIso());

                    int cid = 0;
                    int lac = 0;
                    int psc = 0;
                    int enodebId = 0;
                    int tac = 0;
                    int networkType = tm.getNetworkType();
                    String ratString;
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            ratString = "EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            ratString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            ratString = "HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            ratString = "LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            ratString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            ratString = "NR (5G)";
                            break;
                        default:
                            ratString = "Unknown";
                            break;
                    }
                    linkedHashMap.put("rat", ratString);

                    List<CellInfo> cellInfoList = tm.getAllCellInfo();
                    if (cellInfoList != null && !cellInfoList.isEmpty()) {
                        // Only registered cells are used. If more than one registered cell
                        // matches, each later one overwrites the values of the earlier one. A cell
                        // type not handled here leaves the values at 0, so "0" in the output means
                        // either not found or not reported.
                        for (CellInfo cellInfo : cellInfoList) {

                            if (cellInfo.isRegistered()) {

                                if (cellInfo instanceof CellInfoLte) {
                                    CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                                    cid = identityLte.getCi();
                                    tac = identityLte.getTac();
                                    // The eNodeB id is the LTE cell id with its low 8 bits
                                    // dropped. For example, ci 12345678 gives 12345678 / 256 =
                                    // 48225.
                                    enodebId = cid / 256;

                                } else if (cellInfo instanceof CellInfoWcdma) {
                                    CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                                    cid = identityWcdma.getCid();
                                    lac = identityWcdma.getLac();
                                    psc = identityWcdma.getPsc();

                                } else if (cellInfo instanceof CellInfoGsm) {
                                    CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                                    cid = identityGsm.getCid();
                                    lac = identityGsm.getLac();

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // For NR only tac is taken. cid, lac and psc keep whatever an
                                    // earlier cell set, or 0.
                                    if (cellInfo instanceof CellInfoNr) {
                                        // On CellInfoNr, getCellIdentity is declared to return the
                                        // base CellIdentity, so the cast is needed to reach
                                        // getTac.
                                        CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                                        tac = identityNr.getTac();
                                    }
                                }
                            }
                        }
                    } else {
                        // Added only when the list is null or empty. cid, lac, psc, e_node_b_id
                        // and tac are still written below as "0".
                        linkedHashMap.put("cell_info", "not available");
                    }
                    linkedHashMap.put("cid", String.valueOf(cid));
                    linkedHashMap.put("lac", String.valueOf(lac));
                    linkedHashMap.put("psc", String.valueOf(psc));
                    linkedHashMap.put("e_node_b_id", String.valueOf(enodebId));
                    linkedHashMap.put("tac", String.valueOf(tac));
                }
            }
        } catch (Exception e) {
            // The message of the caught exception is stored as text, so the map stays all strings.
            linkedHashMap.put("exception", e.toString());
        }

        cellIdentityData = linkedHashMap;

        Map<String, Object> linkedHashMap2 = new LinkedHashMap<>();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            linkedHashMap2.put("pci", "Cellular Disable");
            linkedHashMap2.put("cid", "Cellular Disable");
            linkedHashMap2.put("nci", "Cellular Disable");
            linkedHashMap2.put("ta", "Cellular Disable");
            linkedHashMap2.put("arfcn", "Cellular Disable");
            linkedHashMap2.put("earfcn", "Cellular Disable");
            linkedHashMap2.put("rssi", "Cellular Disable");
            linkedHashMap2.put("signal_level", "Cellular Disable");
            linkedHashMap2.put("rsrp", "Cellular Disable");
            linkedHashMap2.put("rsrq", "Cellular Disable");
            linkedHashMap2.put("cqi", "Cellular Disable");
            linkedHashMap2.put("ber", "Cellular Disable");
            linkedHashMap2.put("uarfcn", "Cellular Disable");
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            linkedHashMap2.put("pci", "Phone State Disable");
            linkedHashMap2.put("cid", "Phone State Disable");
            linkedHashMap2.put("nci", "Phone State Disable");
            linkedHashMap2.put("ta", "Phone State Disable");
            linkedHashMap2.put("arfcn", "Phone State Disable");
            linkedHashMap2.put("earfcn", "Phone State Disable");
            linkedHashMap2.put("rssi", "Phone State Disable");
            linkedHashMap2.put("signal_level", "Phone State Disable");
            linkedHashMap2.put("rsrp", "Phone State Disable");
            linkedHashMap2.put("rsrq", "Phone State Disable");
            linkedHashMap2.put("cqi", "Phone State Disable");
            linkedHashMap2.put("ber", "Phone State Disable");
            linkedHashMap2.put("uarfcn", "Phone State Disable");
        } else {
            int simState = telephonyManager.getSimState();
            if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                // Only this branch writes tac into the signal map. The other two branches write
                // cid instead of bsi.
                linkedHashMap2.put("tac", "No Sim Card");

                linkedHashMap2.put("pci", "No Sim Card");
                linkedHashMap2.put("bsi", "No Sim Card");
                linkedHashMap2.put("nci", "No Sim Card");
                linkedHashMap2.put("ta", "No Sim Card");
                linkedHashMap2.put("arfcn", "No Sim Card");
                linkedHashMap2.put("earfcn", "No Sim Card");
                linkedHashMap2.put("rssi", "No Sim Card");
                linkedHashMap2.put("signal_level", "No Sim Card");
                linkedHashMap2.put("rsrp", "No Sim Card");
                linkedHashMap2.put("rsrq", "No Sim Card");
                linkedHashMap2.put("cqi", "No Sim Card");
                linkedHashMap2.put("ber", "No Sim Card");
                linkedHashMap2.put("uarfcn", "No Sim Card");
            } else {
                int pci = 0;
                int bsi = 0;
                int ta = 0;
                int arfcn = 0;
                int earfcn = 0;
                int rssi = 0;
                int signalStrength = 0;
                int rsrp = 0;
                int rsrq = 0;
                int cqi = 0;
                int ber = 0;
                int uarfcn = 0;

                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                if (cellInfoList != null) {
                    // Unlike the identity pass, neighbouring cells are not filtered out. Each
                    // handled cell overwrites the values, so the last one in the list wins. Fields
                    // from different cell types can mix: pci can stay from an LTE cell while rssi
                    // comes from a later GSM cell.
                    for (CellInfo cellInfo : cellInfoList) {
                        if (cellInfo instanceof CellInfoLte) {
                            CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                            CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                            pci = identityLte.getPci();
                            identityLte.getTac();
                            // getEarfcn needs API 24. On older releases earfcn stays 0, and the
                            // same holds for uarfcn and the GSM arfcn below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                earfcn = identityLte.getEarfcn();
                            }
                            // rsrp, rsrq and cqi need API 26. Below that they stay 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                rsrp = signalStrengthLte.getRsrp();
                                rsrq = signalStrengthLte.getRsrq();
                                cqi = signalStrengthLte.getCqi();
                            }
                            ta = signalStrengthLte.getTimingAdvance();
                            signalStrength = signalStrengthLte.getLevel();
                            signalStrengthLte.getAsuLevel();
                            rssi = signalStrengthLte.getDbm();
                        } else if (cellInfo instanceof CellInfoWcdma) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                            CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                            CellSignalStrengthWcdma signalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uarfcn = identityWcdma.getUarfcn();
                            }
                            bsi = identityWcdma.getCid();
                            identityWcdma.getPsc();
                            rssi = signalStrengthWcdma.getDbm();
                            signalStrength = signalStrengthWcdma.getLevel();
                        } else if (cellInfo instanceof CellInfoGsm) {
                            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                            CellSignalStrengthGsm signalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                arfcn = identityGsm.getArfcn();
                            }
                            bsi = identityGsm.getCid();
                            identityGsm.getLac();
                            // getBitErrorRate on GSM signal strength needs API 29. Below that ber
                            // stays 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ber = signalStrengthGsm.getBitErrorRate();
                            }
                            rssi = signalStrengthGsm.getDbm();
                            signalStrength = signalStrengthGsm.getLevel();
                        }
                    }
                }

                linkedHashMap2.put("pci", String.valueOf(pci));
                linkedHashMap2.put("bsi", String.valueOf(bsi));

                // Serialize a short summary of each cell as a JSON array
                String cellInfoJson = "[]";
                // The JSON is built by hand. The type field comes from the class's simple name,
                // which never contains quotes, so no escaping is done. cellInfoJson is replaced
                // only after the closing bracket is appended, so a failure part way through leaves
                // "[]" rather than a truncated array.
                if (cellInfoList != null && !cellInfoList.isEmpty()) {
                    try {
                        StringBuilder sb = new StringBuilder("[");
                        boolean isFirst = true;
                        for (CellInfo info : cellInfoList) {
                            if (!isFirst) sb.append(",");
                            sb.append("{");
                            sb.append("\"type\":\"").append(info.getClass().getSimpleName()).append("\",");
                            sb.append("\"registered\":").append(info.isRegistered()).append(",");
                            sb.append("\"timeStamp\":").append(info.getTimeStamp());

                            // Only the cell type is recorded
                            try {
                                if (info instanceof CellInfoLte) {
                                    CellInfoLte lte = (CellInfoLte) info;
                                    sb.append(",\"cellType\":\"LTE\"");
                                } else if (info instanceof CellInfoGsm) {
                                    sb.append(",\"cellType\":\"GSM\"");
                                } else if (info instanceof CellInfoWcdma) {
                                    sb.append(",\"cellType\":\"WCDMA\"");
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info instanceof CellInfoNr) {
                                    sb.append(",\"cellType\":\"NR\"");
                                } else {
                                    sb.append(",\"cellType\":\"UNKNOWN\"");
                                }
                            } catch (Exception e) {
                                SdkManager.log(4, "DeviceHealth", "Error accessing cell info type: " + e.getMessage());
                                sb.append(",\"cellType\":\"ERROR\"");
                            }

                            sb.append("}");
                            isFirst = false;
                        }
                        sb.append("]");
                        cellInfoJson = sb.toString();
                    }catch (Exception e){
                        SdkManager.log(4, "DeviceHealth", "Error in safe cell info serialization: " + e.getMessage());
                    }

                }

                // nci holds the JSON array string built above, not a single identifier.
                linkedHashMap2.put("nci", cellInfoJson);
                linkedHashMap2.put("ta", String.valueOf(ta));
                linkedHashMap2.put("arfcn", String.valueOf(arfcn));
                linkedHashMap2.put("earfcn", String.valueOf(earfcn));
                linkedHashMap2.put("rssi", String.valueOf(rssi));
                linkedHashMap2.put("signal_level", String.valueOf(signalStrength));
                linkedHashMap2.put("rsrp", String.valueOf(rsrp));
                linkedHashMap2.put("rsrq", String.valueOf(rsrq));
                linkedHashMap2.put("cqi", String.valueOf(cqi));
                linkedHashMap2.put("ber", String.valueOf(ber));
                linkedHashMap2.put("uarfcn", String.valueOf(uarfcn));
            }
        }
        cellSignalData = linkedHashMap2;

        Map<String, Object> linkedHashMap3 = new LinkedHashMap<String, Object>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null && wifiManager.isWifiEnabled()) {

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // A network id of -1 means no configured network is connected. That case, Wi-Fi being
            // off, and a missing WifiManager all give the same disabled map.
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                try {
                    int wifiRssi = wifiInfo.getRssi();
                    linkedHashMap3.put("wifi_signal_strength", wifiRssi + " dBm");

                    // Strip the surrounding quotes from the SSID
                    String ssid = wifiInfo.getSSID();
                    // Android returns the SSID in double quotes when it decodes as UTF-8. For
                    // example, "\"HomeNet\"" becomes HomeNet. The unquoted form is also passed to
                    // the security and hidden-network lookups below.
                    if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    linkedHashMap3.put("wifi_ssid", ssid);
                    linkedHashMap3.put("wifi_bssid", wifiInfo.getBSSID());
                    linkedHashMap3.put("wifi_rssi", wifiInfo.getRssi() + " dBm");
                    linkedHashMap3.put("wifi_mac_address", wifiInfo.getMacAddress());
                    int frequency = wifiInfo.getFrequency();
                    linkedHashMap3.put("wifi_frequency_band", frequency + " MHz");
                    // Uses the 2.4 GHz channel numbering. 2437 MHz gives (2437 - 2407) / 5 = 6.
                    // Integer division truncates, so 5180 MHz gives 554.
                    int channel = (frequency - 2407) / 5;
                    linkedHashMap3.put("wifi_channel_number", String.valueOf(channel));
                    linkedHashMap3.put("wifi_link_speed", wifiInfo.getLinkSpeed() + " Mbps");
                    linkedHashMap3.put("wifi_security_type", DeviceInfo.getWifiSecurityType(context, wifiManager, ssid));
                    linkedHashMap3.put("wifi_dhcp_gateway", DeviceInfo.intToIpAddress(dhcpInfo.gateway));
                    linkedHashMap3.put("wifi_dhcp_dns", DeviceInfo.intToIpAddress(dhcpInfo.dns1));
                    // TrafficStats totals count all interfaces since boot, not only Wi-Fi.
                    linkedHashMap3.put("wifi_bytes_transferred_tx", String.valueOf(TrafficStats.getTotalTxBytes()));
                    linkedHashMap3.put("wifi_bytes_transferred_rx", String.valueOf(TrafficStats.getTotalRxBytes()));

                    // getDefaultProxy needs API 23. With no proxy, both keys are set to empty
                    // strings so readers still find them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        ProxyInfo proxyInfo = connectivityManager.getDefaultProxy();
                        if (proxyInfo != null) {
                            linkedHashMap3.put("wifi_proxy_setting_host", proxyInfo.getHost());
                            linkedHashMap3.put("wifi_proxy_setting_port", String.valueOf(proxyInfo.getPort()));
                        } else {
                            linkedHashMap3.put("wifi_proxy_setting_host", "");
                            linkedHashMap3.put("wifi_proxy_setting_port", "");
                        }
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        ProxyInfo proxyInfo = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            proxyInfo = connectivityManager.getDefaultProxy();
                        }
                        if (proxyInfo != null) {
                            linkedHashMap3.put("wifi_proxy_setting_host", proxyInfo.getHost());
                            linkedHashMap3.put("wifi_proxy_setting_port", String.valueOf(proxyInfo.getPort()));
                        } else {
                            linkedHashMap3.put("wifi_proxy_setting_host", "");
                            linkedHashMap3.put("wifi_proxy_setting_port", "");
                        }
                    }

                    linkedHashMap3.put("wifi_channel_width", "");
                    // From API 31 a fixed text is stored instead of an address.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        linkedHashMap3.put("wifi_subnet_mask", DeviceInfo.intToIpAddress(dhcpInfo.netmask));
                    } else {
                        linkedHashMap3.put("wifi_subnet_mask", "unavailable on API 31+");
                    }
                    linkedHashMap3.put("wifi_lease_duration", String.valueOf(dhcpInfo.leaseDuration));

                    HashMap hiddenWifiInfo = DeviceInfo.detectHiddenWifi(context, wifiManager, ssid);
                    linkedHashMap3.put("hidden_wifi_detection", String.valueOf(hiddenWifiInfo.get("isHidden")));
                    // details is cast to String. Any other type throws and is caught below.
                    linkedHashMap3.put("hidden_wifi_detection_details", (String) hiddenWifiInfo.get("details"));
                    linkedHashMap3.put("scan_nearby_wifi", DeviceInfo.getWifiScanSummary(wifiManager, context));
                } catch (Exception e) {
                    SdkManager.log(3, "WiFiCollector", "Error collecting Wi-Fi details: " + e.getMessage());
                    linkedHashMap3 = DeviceInfo.wifiDisabledInfo();
                }
            } else {
                linkedHashMap3 = DeviceInfo.wifiDisabledInfo();
            }
        } else {
            linkedHashMap3 = DeviceInfo.wifiDisabledInfo();
        }
        wifiData = linkedHashMap3;

        Map<String, String> linkedHashMap4 = DeviceInfo.collectNetworkInfo(context);
        this.networkData = linkedHashMap4;
        MediaType mediaType = LocationEventFactory.jsonMediaType;
        PlaceholderModel placeholderModel = new PlaceholderModel();
        boolean booleanValue = DistanceFilters.trackingModeName(sharePref.getType()).equalsIgnoreCase("balance");
        PreferenceStore delegateStore = (PreferenceStore) sharePref.delegate;
        if (!booleanValue || !delegateStore.getBoolean2("default_tracking_mode")) {
            sharePref.getType();
        }
        delegateStore.getString2("appState");
        TimeZone timeZone = TimeUtils.timeZone;
        new SimpleDateFormat("Z", Locale.US).format(new Date());
        int intProperty = ((BatteryManager) context.getSystemService("batterymanager")).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        ((PowerManager) context.getSystemService("power")).isPowerSaveMode();
        boolean fineLocationGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String str9 = Build.MODEL;
        String str10 = Build.BRAND;
        String str11 = Build.VERSION.RELEASE;
        DeviceInfo.getConnectionType(context);
        DeviceInfo.getConnectionStatus(context);

        String str16 = Build.ID;
        String str17 = Build.TYPE;
        String str18 = Build.VERSION.INCREMENTAL;
        System.getProperty("os.version");
        DeviceInfo.getInstalledAppNames(context);
        if (!TextUtils.isEmpty(sharePref.getAaid())) {
            sharePref.getAaid();
        } else if (com.google.android.gms.dynamite.h.e(context)) {
            delegateStore.putString("aaid_", DeviceInfo.getDeviceId(context));
        }
        String str20 = sharePref.getAaid();
        DeviceInfo.getLocalIpAddress();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The device_name global setting is read only on API 26 and above.
            String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
            boolean isEmpty = (deviceName == null || deviceName.isEmpty()) ? true : false;
        }

        DeviceInfo.getConnectedSsid(context);

        context.getResources().getConfiguration().locale.getCountry();
        context.getResources().getConfiguration().locale.getLanguage();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (!TextUtils.isEmpty(tm.getNetworkOperatorName())) {
            String op = tm.getNetworkOperatorName();
        }

        DeviceInfo.getInstallDate(context);

        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String str23 = delegateStore.getString2("public_ip_");
        DeviceInfo.getAppName(context);
        String packageName = context.getPackageName();

        // Every value put into the first two maps is a String, so these casts hold. A key that the
        // branch taken did not write reads as null.
        String mcc = (String) linkedHashMap.get("mcc");
        String mnc = (String) linkedHashMap.get("mnc");
        String iso_country_code = (String) linkedHashMap.get("iso_country_code");
        String rat = (String) linkedHashMap.get("rat");
        String cid = (String) linkedHashMap.get("cid");
        String lac = (String) linkedHashMap.get("lac");
        String psc = (String) linkedHashMap.get("psc");
        String enodeb_id = (String) linkedHashMap.get("e_node_b_id");
        String tac = (String) linkedHashMap.get("tac");

        String pci = (String) linkedHashMap2.get("pci");
        String bsi = (String) linkedHashMap2.get("bsi");
        String nci = (String) linkedHashMap2.get("nci");
        String ta = (String) linkedHashMap2.get("timing_advance");
        String arfcn = (String) linkedHashMap2.get("arfcn");
        String earfcn = (String) linkedHashMap2.get("earfcn");
        String rssi = (String) linkedHashMap2.get("rssi");
        String signal_level = (String) linkedHashMap2.get("signal_level");
        String rsrp = (String) linkedHashMap2.get("rsrp");
        String rsrq = (String) linkedHashMap2.get("rsrq");
        String cqi = (String) linkedHashMap2.get("cqi");
        String ber = (String) linkedHashMap2.get("ber");
        String uarfcn = (String) linkedHashMap2.get("uarfcn");

        String wifi_signal_strength = (String) linkedHashMap3.get("wifi_signal_strength");
        String wifi_ssid = (String) linkedHashMap3.get("wifi_ssid");
        String wifi_mac_address = (String) linkedHashMap3.get("wifi_mac_address");
        String wifi_frequency_band = (String) linkedHashMap3.get("wifi_frequency_band");
        String wifi_channel_number = (String) linkedHashMap3.get("wifi_channel_number");
        String wifi_link_speed = (String) linkedHashMap3.get("wifi_link_speed");
        String wifi_security_type = (String) linkedHashMap3.get("wifi_security_type");
        String wifi_dhcp_gateway = (String) linkedHashMap3.get("wifi_dhcp_gateway");
        String wifi_dhcp_dns = (String) linkedHashMap3.get("wifi_dhcp_dns");
        String wifi_bytes_transferred_tx = (String) linkedHashMap3.get("wifi_bytes_transferred_tx");
        String wifi_bytes_transferred_rx = (String) linkedHashMap3.get("wifi_bytes_transferred_rx");
        String wifi_proxy_setting_host = (String) linkedHashMap3.get("wifi_proxy_setting_host");
        String wifi_proxy_setting_port = (String) linkedHashMap3.get("wifi_proxy_setting_port");
        String wifi_subnet_mask = (String) linkedHashMap3.get("wifi_subnet_mask");
        String wifi_lease_duration = (String) linkedHashMap3.get("wifi_lease_duration");
        String wifi_bssid = (String) linkedHashMap3.get("wifi_bssid");
        String wifi_rssi = (String) linkedHashMap3.get("wifi_rssi");

        String network_interface_name = linkedHashMap4.get("network_interface_name");
        String dns_server = linkedHashMap4.get("dns_server");
        String vpn_active = linkedHashMap4.get("vpn_active");
        String captive_portal_status = linkedHashMap4.get("captive_portal_status");
        String metered_connection_status = linkedHashMap4.get("metered_connection_status");
        String upstream_bandwidth_estimate = linkedHashMap4.get("upstream_bandwidth_estimate");
        String downstream_bandwidth_estimate = linkedHashMap4.get("downstream_bandwidth_estimate");
        String roaming_status = linkedHashMap4.get("roaming_status");
        String sim_state = linkedHashMap4.get("sim_state");
        String active_subscription_info = linkedHashMap4.get("active_subscription_info");
        String subscription_info = linkedHashMap4.get("subscription_info");
        String esim_info = linkedHashMap4.get("esim_info");
        String preferred_network_mode = linkedHashMap4.get("preferred_network_mode");
        String carrier_config_manager = linkedHashMap4.get("carrier_config_manager");

        String public_ip = delegateStore.getString2("public_ip");
        String deviceId = delegateStore.getString2("device_id");
        boolean locationPermissionGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        String googlePlayServicesAvailable = String.valueOf(com.google.android.gms.common.wrappers.a.G(context));
        String app_name = DeviceInfo.getAppName(context);
        boolean batterySaverEnabled =  ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        String battery_saver_enabled = String.valueOf(batterySaverEnabled);
        // A missing setting reads as 0, so airplane mode is reported as off.
        boolean airplaneModeEnabled = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
        String airplane_mode_enabled = String.valueOf(airplaneModeEnabled);
        String app_version = delegateStore.getString2("public_ip_");

        String vpnActive = linkedHashMap4.get("vpn_active");
        String wifiActive = (String) linkedHashMap3.get("wifi_bssid");
        String wifiStrength = (String) linkedHashMap3.get("wifi_rssi");
        String carrierInfo = (String) linkedHashMap3.get("wifi_channel_width");
        // String.valueOf turns a missing entry into the text "null" instead of a null reference.
        String hiddenWifi = String.valueOf(linkedHashMap3.get("hidden_wifi_detection"));
        String hiddenWifiInfo = (String) linkedHashMap3.get("hidden_wifi_detection_details");
        String nearbyWifi = (String) linkedHashMap3.get("scan_nearby_wifi");

        String mobileActive = linkedHashMap4.get("cellid_based_location");

        String ta2 = (String) linkedHashMap2.get("ta");
        String subscription_info2 = linkedHashMap4.get("subscription_info");
        String carrier_iso_country_code = linkedHashMap4.get("carrier_iso_country_code");
        String simCarrierInfo = linkedHashMap4.get("carrier_config_manager");

        String install_date = DeviceInfo.getInstallDate(context);

        String enode_b_id = (String) linkedHashMap.get("e_node_b_id");
        ArrayList installedAppsCached = DeviceInfo.getInstalledAppNames(context);
        Gson gson = LocationEventFactory.gson;
        // The app list, the identity map, the NR signal data and the Wi-Fi strength are each
        // serialized with the shared Gson instance.
        String apps1 = gson.toJson(installedAppsCached);
        String apps2 = gson.toJson(linkedHashMap);
        com.valnetia.sdk.models.signals.SignalFilter nrSignalData2 = DeviceInfo.getNrSignal(context);
        String nr_signal2 = gson.toJson(nrSignalData2);
        String hiddenInfo2 =  gson.toJson(linkedHashMap3.get("wifi_signal_strength"));



        // From here on, context holds the model rather than the Android Context passed in.
        this.context=placeholderModel;
    }

    /**
     * Expects context to hold an Android Context and the other fields to be null or to hold sensor
     * objects. The constructor that collects device data leaves maps and a model in those fields,
     * and the casts here do not apply to them. Synchronized so two callers cannot both see no
     * listener and register two.
     */
    public synchronized void startOrientationUpdates(io.reactivex.internal.functions.a orientationListener) throws SensorDataException {
        // networkData holds the listener already registered. If one exists, only the callback is
        // swapped and the method returns without registering again, so repeat calls never stack
        // listeners on the sensors.
        CompassSensorListener compassSensorListener = (CompassSensorListener) networkData;
        if (compassSensorListener != null) {
            compassSensorListener.listener = orientationListener;
            return;
        }
        if (((SensorManager) cellIdentityData) == null) {
            cellIdentityData = (SensorManager) ((Context) context).getSystemService("sensor");
        }
        // The null checks below report this first sensor as the accelerometer and the second as
        // the magnetic field sensor. If either throws, nothing has been registered and networkData
        // stays null, so a later call starts over.
        this.cellSignalData = ((SensorManager) cellIdentityData).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.wifiData = ((SensorManager) cellIdentityData).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor sensor = (Sensor) cellSignalData;
        if (sensor == null) {
            throw new SensorDataException("No accelerometer found");
        }
        if (((Sensor) this.wifiData) == null) {
            throw new SensorDataException("No mag field sensor found");
        }
        CompassSensorListener compassSensorListener2 = new CompassSensorListener();
        compassSensorListener2.listener = orientationListener;
        compassSensorListener2.accelerometerValues = new float[3];
        compassSensorListener2.magnetometerValues = new float[3];
        compassSensorListener2.rotationMatrix = new float[9];
        compassSensorListener2.inclinationMatrix = new float[9];
        compassSensorListener2.orientationAngles = new float[3];
        // Stored before registering because the second registration reads the listener back from
        // this field. Both sensors feed the same listener instance.
        this.networkData = compassSensorListener2;
        ((SensorManager) cellIdentityData).registerListener(compassSensorListener2, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        ((SensorManager) cellIdentityData).registerListener((CompassSensorListener) this.networkData, (Sensor) this.wifiData, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public DeviceHealthCollector() {}
}
