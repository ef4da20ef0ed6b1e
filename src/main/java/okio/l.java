/*
 * Declares a buffered source that is both a D and a ReadableByteChannel. It adds reads of single
 * bytes, byte arrays, strings, ByteStrings and fixed-width integers, plus skipping, an InputStream
 * view from g0 and a peek that returns another l. h0 takes the u option list of ByteString values.
 */
package okio;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface l extends D, ReadableByteChannel {

    Buffer K();

    ByteString N();

    ByteString O(long byteCount);

    String Q() throws EOFException;

    byte[] R() throws EOFException;

    boolean S();

    byte[] T(long byteCount) throws EOFException;

    void V(Buffer sink, long byteCount) throws EOFException;

    long X();

    String Y(long limit) throws EOFException;

    long Z(Buffer sink);

    void a0(long byteCount);

    boolean c(long byteCount);

    boolean d0(long offset, ByteString byteString);

    String e(long byteCount);

    long e0() throws EOFException;

    String f0(Charset charset);

    InputStream g0();

    int h0(u options);

    l peek();

    byte readByte();

    void readFully(byte[] sink) throws EOFException;

    int readInt();

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount);
}
