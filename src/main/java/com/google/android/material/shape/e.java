package com.google.android.material.shape;

import io.reactivex.functions.Consumer;

/**
 * Kind 29 is the RxJava error handler that GlobApplication installs in its constructor. It ignores
 * the error, as the handler installed in onCreate (MultiListener kind 0) does.
 */
public final class e implements Consumer {

    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
    }
}
