package androidx.appcompat.widget;

import android.content.Context;
import android.location.Location;

import com.obrazo.sdk.utils.location.LocationUpdateCallback;
import com.obrazo.sdk.utils.location.ProviderLocationListener;
import com.valnetia.sdk.persistence.PreferenceStore;
import com.valnetia.sdk.service.RoamLocationService;

/**
 * The valnetia location service's motion-verification listeners: the context, the service
 * and its preferences; startLocationUpdates keeps the LocationManager (locationManager) or the fused
 * client (fusedClient) it asks, with fusedCallback and providerListener their callbacks, so filterLocation can remove them.
 */
public final class LocationListenerHolder {

    public final Context context;
    public final Object service;
    public final Object preferences;
    public Object locationManager;
    public Object fusedClient;
    public final Object fusedCallback;
    public final Object providerListener;

    public LocationListenerHolder(RoamLocationService context, RoamLocationService service) {
        this.context = context;
        this.service = service;
        this.preferences = PreferenceStore.getInstance(context);
        this.fusedCallback = new LocationUpdateCallback(4, this);
        this.providerListener = new ProviderLocationListener(3, this);
    }

    /**
     * Hands a usable verification fix to the service, which collects five of them.
     */
    public static void a(LocationListenerHolder holder, Location location) {
        ((RoamLocationService) holder.service).filterLocation(location, location.getAccuracy());
    }
}
