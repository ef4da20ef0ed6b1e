/*
 * Returns a fixed value chosen by kind. Kind 0 gives null, and kinds 1 to 3 give the static a
 * field of schedulers classes a, b and c.
 */
package io.reactivex.internal.functions;

import java.util.concurrent.Callable;

public final class g implements Callable {
    public final int a_3;

    public g(int kind) {
        this.a_3 = kind;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.a_3) {
            case 0:
                return null;
            case 1:
                return io.reactivex.schedulers.a.a;
            case 2:
                return io.reactivex.schedulers.b.a;
            case 3:
                return io.reactivex.schedulers.c.a;
            // Every other kind, negatives included, gets the d class's a field.
            default:
                return io.reactivex.schedulers.d.a;
        }
    }
}
