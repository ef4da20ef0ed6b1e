/*
 * Declares a buffered sink that is both a B and a WritableByteChannel; the writers declared here
 * return a k, so calls can be chained in one expression.
 */
package okio;

import java.nio.channels.WritableByteChannel;

public interface k extends B, WritableByteChannel {
    Buffer K();

    long L(D source);

    k M(long value);

    k P();

    k U(ByteString byteString);

    k W();

    k b0(String string);

    k c0(long value);

    @Override
    void flush();

    k write(byte[] source);

    k write(byte[] source, int offset, int byteCount);

    k writeByte(int value);

    k writeInt(int value);

    k writeShort(int value);
}
