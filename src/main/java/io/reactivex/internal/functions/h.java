/*
 * Applies one mapper b in several ways chosen by kind: as a map-key extractor in b(map, value), or
 * inside apply to build a sequence from the mapped result.
 */
package io.reactivex.internal.functions;

import com.google.android.gms.measurement.internal.W;

import io.reactivex.functions.n;
import io.reactivex.internal.operators.observable.H1;
import io.reactivex.internal.operators.observable.a0;
import io.reactivex.l;
import io.reactivex.p;

import java.util.List;
import java.util.Map;

public final class h implements io.reactivex.functions.b, n {

    public final int a;

    public final n b;

    public h(n mapper, int kind) {
        this.a = kind;
        this.b = mapper;
    }

    @Override
    public void b(Object map, Object value) {
        ((Map) map).put(b.apply(value), value);
    }

    @Override
    public Object apply(Object value) {
        switch (a) {
            case 1:
                Iterable iterable = (Iterable) b.apply(value);
                // A null Iterable from the mapper fails fast with NullPointerException.
                i.b(iterable, "The mapper returned a null Iterable");
                return new a0(2, iterable);
            case 2:
                p source = (p) b.apply(value);
                i.b(source, "The itemDelay returned a null ObservableSource");
                // defaultIfEmpty makes the input value itself the fallback when the mapped chain
                // ends with no item.
                return new H1(source, 1L, 2).map(new W(2, value)).defaultIfEmpty(value);
            default:
                List list = (List) value;
                // Every kind other than 1 and 2 treats the input as a list and passes it with b,
                // delayError false and the default buffer size to l.zipIterable.
                return l.zipIterable(list, b, false, l.bufferSize());
        }
    }
}
