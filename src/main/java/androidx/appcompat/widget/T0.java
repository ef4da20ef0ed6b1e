package androidx.appcompat.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Kind 1: the weather icon cache of ForecastCache, sized in kilobytes of bitmap memory.
 */
public final class T0 extends LruCache<String, Bitmap> {
    public final int kind;

    public T0(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
