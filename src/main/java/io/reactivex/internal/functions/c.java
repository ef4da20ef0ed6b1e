package io.reactivex.internal.functions;

import io.reactivex.functions.n;
import io.reactivex.functions.o;

/**
 * apply returns null unchanged but throws ClassCastException for other types. f returns false for
 * null.
 */
public final class c implements n, o {

    public final Class a;

    public c(Class type) {
        this.a = type;
    }

    @Override
    public Object apply(Object value) {
        return a.cast(value);
    }

    @Override
    public boolean f(Object value) {
        return a.isInstance(value);
    }
}
