package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.velrolia.klara.NewLocationActivity;

/**
 * The app's main-thread handlers, merged into one class; kind selects the behaviour and b holds a
 * weak reference to the owner.
 */
public final class h extends Handler {

    public final int kind;
    public WeakReference b;

    public h(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (kind) {
            case 1: {
                // NewLocationActivity: message 1, sent 600 ms after the last edit, runs the search.
                NewLocationActivity activity = (NewLocationActivity) b.get();
                if (activity != null && msg.what == 1) {
                    activity.performSearch();
                }
                return;
            }
            default:
        }
    }
}
