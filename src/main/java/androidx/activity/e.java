/*
 * Zero-argument function that dispatches on its kind: 0 reports the activity fully drawn and
 * returns null, 1 returns Q.e of the target, and any other value passes a new k for the target to
 * its lifecycle's a method and returns kotlin.j.a.
 */
package androidx.activity;

import androidx.lifecycle.Q;
import androidx.lifecycle.d0;

public final class e implements kotlin.jvm.functions.a {

    public final int a;

    public final Object b;

    public e(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final Object invoke() {
        int i = this.a;
        if (i == 0) {
            ((androidx.appcompat.app.o) this.b).reportFullyDrawn();
            return null;
        } else if (i != 1) {
            androidx.savedstate.c owner = (androidx.savedstate.c) this.b;
            owner.getLifecycle().a(new k(owner, 2));
            return kotlin.j.a;
        } else {
            return Q.e((d0) this.b);
        }
    }
}
