package androidx.appcompat.app;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.velrolia.events.EventApiTracker;
import org.velrolia.events.model.out.EventUserIdType;

/**
 * Kind 27: run once on the EventApiTracker's dispatch executor (a the tracker, b the
 * application). When the Google advertising id can be read and ad tracking is not limited, the
 * tracker's user id becomes that id, of type ADVERTISING_ID; otherwise it stays the device id.
 */
public final class t implements Runnable {
    public final Object a;
    public final int kind;
    public final Object b;

    public t(Object a, int kind, Object b) {
        this.a = a;
        this.kind = kind;
        this.b = b;
    }

    @Override
    public void run() {
        EventApiTracker tracker = (EventApiTracker) this.a;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo((Context) this.b);
            if (!info.isLimitAdTrackingEnabled() && info.getId() != null) {
                tracker.userId = info.getId();
                tracker.userIdType = EventUserIdType.ADVERTISING_ID;
            }
        } catch (Exception ignored) {
        }
    }
}
