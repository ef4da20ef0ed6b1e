package androidx.activity;

import com.google.firebase.heartbeatinfo.e;

/**
 * Kind 3: the holder of EventTracker. a: the event API tracker is active; b: the EventApiTracker,
 * once created; c: the no-op tracker used while a is false.
 */
public final class r {
    public final int kind;
    public boolean a;
    public Object b;
    public Object c;

    public r(int kind) {
        this.kind = kind;
        this.c = new e(kind);
    }
}
