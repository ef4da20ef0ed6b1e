/*
 * Declares a byte sink that accepts writes from a Buffer, flushes, closes and exposes a Timeout.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;

public interface  B extends Closeable, Flushable {

    void write(Buffer buffer, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close();
}
