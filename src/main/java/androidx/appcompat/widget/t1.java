package androidx.appcompat.widget;

import android.content.Context;
import android.location.Location;

import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.obrazo.sdk.utils.location.ProviderLocationListener;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamLocationService;

/**
 * The valnetia location service's motion-verification listeners: a_3 the context, b the
 * service, c_2 the preferences; startLocationUpdates keeps the LocationManager (d) or the fused
 * client (e) it asks, with f and g their callbacks, so filterLocation can remove them.
 */
public final class t1 {

    public final Context a_3;
    public final Object b;
    public final Object c_2;
    public Object d;
    public Object e;
    public final Object f;
    public final Object g;

    public t1(RoamLocationService context, RoamLocationService service) {
        this.a_3 = context;
        this.b = service;
        this.c_2 = PreferenceStore.getInstance(context);
        this.f = new LocationUpdateCallback(4, this);
        this.g = new ProviderLocationListener(3, this);
    }

    /**
     * Hands a usable verification fix to the service, which collects five of them.
     */
    public static void a(t1 holder, Location location) {
        ((RoamLocationService) holder.b).filterLocation(location, location.getAccuracy());
    }
}
