/*
 * Wraps a Class so values can be cast (apply) or tested (test); apply throws ClassCastException
 * for other types, while test returns false, also for null.
 */
package io.reactivex.internal.functions;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public final class c implements Function, Predicate {

    public final Class a;

    public c(Class type) {
        this.a = type;
    }

    @Override
    public Object apply(Object value) {
        return a.cast(value);
    }

    @Override
    public boolean test(Object value) {
        return a.isInstance(value);
    }
}
