/*
 * Declares a byte source that reads from itself into a Buffer and exposes a Timeout.
 */
package okio;

import java.io.Closeable;

public interface D extends Closeable {

    long read(Buffer buffer, long byteCount);

    Timeout timeout();
}
