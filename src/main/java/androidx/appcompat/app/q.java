package androidx.appcompat.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valnetia.sdk.core.device.DeviceInfo;

/**
 * The valnetia SDK's background runnables, merged into one class; kind selects the behaviour and
 * owner is what it works on.
 */
public final class q implements Runnable {

    public final Object owner;
    public final int kind;

    public q(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                // DeviceInfo.getDeviceId: reads the advertising id for the context and caches it in
                // DeviceInfo.cachedDeviceId, which later calls return. A failure keeps the old value.
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo((Context) owner).getId();
                    synchronized (DeviceInfo.class) {
                        DeviceInfo.cachedDeviceId = id;
                    }
                } catch (Exception e) {
                    Log.i("AdvertisingIdClient", "getting error as " + e.getMessage());
                }
                return;
            default:
        }
    }
}
