package androidx.core.text;

import com.valnetia.sdk.core.device.AppLifeCycleManager;

/**
 * The single-location callback that AppLifeCycleManager hands to the location helper when the app
 * comes to the foreground.
 */
public final class ForegroundLocationCallback {

    public final AppLifeCycleManager manager;

    public ForegroundLocationCallback(AppLifeCycleManager manager) {
        this.manager = manager;
    }
}
