package com.valnetia.sdk.core.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import androidx.appcompat.widget.w;

import com.valnetia.sdk.core.StopDetector;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

import java.util.Objects;

/**
 * BroadcastReceiver for system-level events (GPS state changes, boot, geofence).
 *
 * <p>The {@code mode} parameter selects the behaviour:
 * <ol>
 *   <li>{@code 0} – dispatches by intent action: GPS provider changes
 *       ({@code PROVIDERS_CHANGED}), device boot ({@code BOOT_COMPLETED}) and
 *       geofence transitions ({@code dev.roam.sdk.RoamReceiver.GEOFENCE})</li>
 *   <li>any other value – checks whether the GPS provider is enabled and
 *       broadcasts the state</li>
 * </ol>
 *
 * <p>One-shot flags prevent duplicate "GPS enabled" / "GPS disabled" broadcasts.
 *
 */
public final class SystemEventReceiver extends BroadcastReceiver {


    /**
     * Static, so the edge-trigger state is shared by every receiver instance in the process.
     * Because both start true, the first check always broadcasts.
     */
    public static boolean notifyGpsEnabled = true;
    public static boolean notifyGpsDisabled = true;
    
    public final int mode;

    /**
     * Sends an {@code com.valnetia.android.RECEIVED} broadcast with the given error.
     *
     * @param errorInfo Error payload
     * @param context   Application context
     */
    public static void sendErrorBroadcast(ErrorInfo errorInfo, Context context) {
        // Failures while building or sending are swallowed, so callers never see an exception.
        try {
             Intent intent = new Intent();
            intent.setAction("com.valnetia.android.RECEIVED");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("error", errorInfo);
            context.sendBroadcast(intent);
        } catch (Exception ex) {}
    }

        public SystemEventReceiver(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * The manifest's receiver (boot, geofence transitions): dispatches by action (mode 0).
     */
    public SystemEventReceiver() {
        this(0);
    }

        /**
         * Dispatches incoming broadcasts to the appropriate handler based on mode and intent action.
         *
         * @param context Application context
         * @param intent  Incoming broadcast intent
         */
        @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                try {
                    boolean gps_enabled = false;
                    // Built per broadcast. Its a_3, b_3 and c_2 fields supply the context,
                    // preferences and log database used below.
                    w locationHelper = new w(context, 2);
                    String action = intent.getAction();

                    // Map the action to an event type
                    Objects.requireNonNull(action);
                    // Case labels are the String.hashCode values of the compared actions. equals
                    // guards against collisions, and a mismatch falls through the later checks to
                    // -1.
                    int eventType;
                    switch (action.hashCode()) {
                        case 798292259:
                            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                                eventType = 1;
                                break;
                            }
                        case -1184851779:
                            if (action.equals("android.location.PROVIDERS_CHANGED")) {
                                eventType = 0;
                                break;
                            }
                        case 843233302:
                            if (action.equals("dev.roam.sdk.RoamReceiver.GEOFENCE")) {
                                eventType = 2;
                                break;
                            }
                        default:
                            eventType = -1;
                            break;
                    }
                    
                    switch (eventType) {
                        case 0:
                            // Enabling clears gpsCheck so a later disable is logged again. A
                            // disable logs, sets gpsCheck and clears the stored location only once
                            // until GPS is enabled again.
                            gps_enabled = com.google.android.gms.common.wrappers.a.G((Context)locationHelper.a_3);
                            if (gps_enabled) {
                                ((LocationDatabase)locationHelper.c_2).addLogEntry("GPS: enabled");
                                ((com.valnetia.sdk.persistence.PreferenceStore)((PreferenceStore)locationHelper.b_3).delegate).putBoolean("gpsCheck", false);
                                break;
                            } else if(!((com.valnetia.sdk.persistence.PreferenceStore)((PreferenceStore)locationHelper.b_3).delegate).getBoolean2("gpsCheck")){
                                ((LocationDatabase)locationHelper.c_2).addLogEntry("GPS: disabled");
                                ((com.valnetia.sdk.persistence.PreferenceStore)((PreferenceStore)locationHelper.b_3).delegate).putBoolean("gpsCheck", true);
                                ((PreferenceStore)locationHelper.b_3).clearLocation();
                            }
                            break;
                        case 1:
                            locationHelper.k();
                            break;
                        case 2:
                            StopDetector.getInstance(context).onGeofenceTransition(intent);
                            break;
                    }
                } catch (Exception e) {}
                break;
        
            default:
                 boolean gpsEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Edge-triggered: a broadcast goes out only when the state differs from the last
                // one sent. For example, enabled, enabled, disabled produces two broadcasts.
                if (gpsEnabled) {
                    if (notifyGpsEnabled) {
                        sendErrorBroadcast(new ErrorInfo("GS408", "The GPS is enabled."), context);
                        notifyGpsEnabled = false;
                        notifyGpsDisabled = true;
                    } 
                } else if (notifyGpsDisabled) {
                    sendErrorBroadcast(new ErrorInfo("GS408", "The GPS is disabled"), context);
                    notifyGpsDisabled = false;
                    notifyGpsEnabled = true;
                }    
                break;
        }
    }
}
