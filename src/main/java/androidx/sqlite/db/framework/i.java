package androidx.sqlite.db.framework;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

/**
 * Lazy initializers of the app; the kind tells what they make.
 * Kind 3: the HTTP client builder of GeoTruth's SignedApiClient (b the client).
 */
public final class i implements Function0<Object> {

    public final int a;
    public final Object b;

    public i(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public Object invoke() {
        switch (a) {
            default:
                return new OkHttpClient.Builder();
        }
    }
}
