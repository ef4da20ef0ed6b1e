/*
 * java.util.function.Consumer that hands each accepted Location to a kotlinx.coroutines.m through
 * J.
 */
package de.pellatec.truth;

import android.location.Location;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final kotlinx.coroutines.m continuation;

    public LocationConsumer(kotlinx.coroutines.m continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void accept(Object obj) {
        // The cast makes any non-Location argument fail with ClassCastException before the
        // continuation is reached; null passes through as null.
        this.continuation.J((Location) obj);
    }

    public final Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
