package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.core.text.ForegroundLocationCallback;

import com.google.android.material.shape.SingleFixRequest;
import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.exception.SdkException;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.models.PlaceholderModel;
import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;
import com.valnetia.sdk.service.RoamLocationService;

/**
 * The valnetia SDK's location helper (kind 2): a_3 the context, b_3 the preferences, c_2 the log
 * database. Kind 1 (LocationUpdateCallback 1) collects centroid points: a_3 the fused client,
 * b_3 the points, c_2 the stop (FilteredLocation), d_2 the noise filter, e_2 the context.
 */
public final class w {

    /**
     * The system-event receiver registered by i(); RoamService unregisters it and clears this.
     */
    public static SystemEventReceiver g_2;

    public final int kind;
    public Object a_3;
    public Object b_3;
    public Object c_2;
    public Object d_2;
    public Object e_2;

    public w(Context context, int kind) {
        this.kind = kind;
        this.a_3 = context;
        this.b_3 = PreferenceStore.getInstance(context);
        this.c_2 = LocationDatabase.getLocationInstance(context);
    }

    /**
     * Kind 1: collects fused fixes around a stop for its centroid.
     */
    public w(Object client, Object stop, Object noiseFilter, Context context) {
        this.kind = 1;
        this.a_3 = client;
        this.b_3 = new java.util.ArrayList<>();
        this.c_2 = stop;
        this.d_2 = noiseFilter;
        this.e_2 = context;
    }

    /**
     * Registers the system-event receiver for location provider changes.
     */
    public void i() throws SdkException {
        g_2 = new SystemEventReceiver(0);
        ((Context) a_3).registerReceiver(g_2, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Called when the app state preference changes (foreground or background) and at boot: while
     * "sdk_tracking" is on, (re)starts the location service.
     */
    public void k() throws SdkException {
        Context context = (Context) a_3;
        if (((PreferenceStore) ((PreferenceStore) b_3).delegate).getBoolean2("sdk_tracking")) {
            try {
                context.startService(new Intent(context, RoamLocationService.class));
            } catch (RuntimeException e) {
                throw new SdkException(1010, "Failed to start location service", e);
            }
        }
    }

    /**
     * Requests one location for the callback; the fix is reported as an "Open" event (b).
     */
    public void h(ForegroundLocationCallback callback) {
        new SingleFixRequest((Context) a_3, this).d();
    }

    /**
     * Called when the network comes or goes.
     */
    public void f() {
    }

    /**
     * Stops tracking (EchoBravoviaPartner.deactivate): stops the location service.
     */
    public void m() {
        Context context = (Context) a_3;
        context.stopService(new Intent(context, RoamLocationService.class));
    }

    /**
     * Sends a single fix (SingleFixRequest) as an "Open" point with its accuracy.
     */
    public void b(Location location, float accuracy) {
        d(location, 3, accuracy, false, null);
    }

    /**
     * Reports an error with no location; a failed report is ignored.
     */
    public void p(ErrorInfo error) {
        try {
            c(null, 0.0F, null, error, null, null, null);
        } catch (SdkException ignored) {
        }
    }

    /**
     * Reports a location with its accuracy, source, centroid and response (LocationTask), or an
     * error with no location (StopDetector, RoamLocationService.reportError, which catches
     * SdkException), to the app as the broadcast com.valnetia.android.RECEIVED.
     */
    public void c(Location location, float accuracy, String source, ErrorInfo error,
            PlaceholderModel model, EmptyCentroid centroid, Object response) throws SdkException {
        Context context = (Context) a_3;
        try {
            android.content.Intent intent = new android.content.Intent("com.valnetia.android.RECEIVED");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("location", location);
            intent.putExtra("accuracy", accuracy);
            intent.putExtra("source", source);
            intent.putExtra("error", error);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            throw new SdkException(1009, "Failed to report location", e);
        }
    }

    /**
     * Sends a location point: type 1 a stop, 2 a moving fix (StopDetector, RoamLocationService),
     * 3 a single fix (b), with its accuracy, whether the fix is discarded (too fast after the last
     * one), and a centroid. The event is built on the main thread by LocationTask under a new
     * location id, with the network state, the time and the tracking mode's name. When the
     * optional geofence module is on the class path, it first checks the location on e_2
     * (GeofenceDispatchTask), and its answer goes with the event.
     */
    public void d(Location location, int type, float accuracy, boolean discarded,
            EmptyCentroid centroid) {
        Context context = (Context) a_3;
        PreferenceStore preferences = (PreferenceStore) b_3;
        String[] modes = {"passive", "balance", "active", "custom"};
        int mode = preferences.getType();
        String id = java.util.UUID.randomUUID().toString();
        boolean network = com.google.android.gms.dynamite.h.e(context);
        String time = com.valnetia.sdk.util.TimeUtils.getCurrentTimestamp();
        com.valnetia.sdk.networking.DeviceHealthCollector collector = new com.valnetia.sdk.networking.DeviceHealthCollector(context, preferences);
        Runnable task;
        try {
            Class.forName("com.valnetia.roam_geofence.core.GeofenceManager");
            if (e_2 == null) {
                e_2 = java.util.concurrent.Executors.newSingleThreadExecutor();
            }
            task = new com.valnetia.sdk.core.GeofenceDispatchTask(accuracy, type, location, this, centroid, collector,
                    id, time, modes[mode], network, discarded);
        } catch (ClassNotFoundException absent) {
            task = new com.valnetia.sdk.core.LocationTask(this, id, type, location, network, time, modes[mode],
                    discarded, centroid, null, collector, accuracy);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }
}
