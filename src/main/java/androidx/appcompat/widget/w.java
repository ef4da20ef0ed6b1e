package androidx.appcompat.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;

import androidx.core.text.g;

import com.valnetia.sdk.core.event.SystemEventReceiver;
import com.valnetia.sdk.exception.SdkException;
import com.valnetia.sdk.models.ErrorInfo;
import com.valnetia.sdk.models.PlaceholderModel;
import com.valnetia.sdk.models.centroid.EmptyCentroid;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.persistence.database.LocationDatabase;

/**
 * The valnetia SDK's location helper (kind 2): a_3 the context, b_3 the preferences, c_2 the log
 * database. Sending locations and tracking updates (c, d, f, h, k) belong to the tracking job,
 * a later issue.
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

    public w(Context context, int kind) {
        this.kind = kind;
        this.a_3 = context;
        this.b_3 = PreferenceStore.getInstance(context);
        this.c_2 = LocationDatabase.getLocationInstance(context);
    }

    /**
     * Registers the system-event receiver for location provider changes.
     */
    public void i() throws SdkException {
        g_2 = new SystemEventReceiver(0);
        ((Context) a_3).registerReceiver(g_2, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Called when the app state preference changes (foreground or background).
     */
    public void k() throws SdkException {
    }

    /**
     * Requests one location for the callback.
     */
    public void h(g callback) {
    }

    /**
     * Called when the network comes or goes.
     */
    public void f() {
    }

    /**
     * Stops tracking (EchoBravoviaPartner.deactivate); belongs to the tracking job, a later issue.
     */
    public void m() {
    }

    /**
     * Reports a location with its accuracy, source, centroid and response (LocationTask), or an
     * error with no location (StopDetector, RoamLocationService.reportError, which catches
     * SdkException); belongs to the tracking job, a later issue.
     */
    public void c(Location location, float accuracy, String source, ErrorInfo error,
            PlaceholderModel model, EmptyCentroid centroid, Object response) throws SdkException {
    }

    /**
     * Sends a location point: type 1 a stop, 2 a moving fix (StopDetector, RoamLocationService),
     * with its accuracy, whether background fixes are discarded, and a centroid; belongs to the
     * tracking job, a later issue.
     */
    public void d(Location location, int type, float accuracy, boolean discardBackground,
            EmptyCentroid centroid) throws SdkException {
    }
}
