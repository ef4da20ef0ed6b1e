/*
 * Adapts the consumer b to three callback shapes. run passes the shared k.b, and accept wraps the
 * value in a new k, with kind 1 wrapping a Throwable first. a passes its second argument, cast to
 * io.reactivex.e, to b and returns the first argument unchanged.
 */
package io.reactivex.internal.functions;

import io.reactivex.k;

public final class f implements io.reactivex.functions.a, io.reactivex.functions.f, io.reactivex.functions.c {

    public final int a;

    public final io.reactivex.functions.f b;

    public f(io.reactivex.functions.f consumer, int kind) {
        this.a = kind;
        this.b = consumer;
    }

    @Override
    public void run() {
        k notification = k.b;
        b.accept(notification);
    }

    @Override
    public Object a(Object value, Object emitterValue) {
        io.reactivex.e emitter = (io.reactivex.e) emitterValue;
        b.accept(emitter);
        return value;
    }

    @Override
    public void accept(Object value) {
        switch (a) {
            case 1:
                Throwable exception = (Throwable) value;
                // A null error throws NullPointerException before anything reaches b.
                i.b(exception, "error is null");
                k errorNotification = new k(new io.reactivex.internal.util.i(exception));
                b.accept(errorNotification);
                return;
            default:
                // Every kind except 1 lands here, and a null value is rejected the same way.
                i.b(value, "value is null");
                k valueNotification = new k(value);
                b.accept(valueNotification);
                return;
        }
    }
}
