/*
 * Builds, once when the class loads, a byte array holding the standard Base64 alphabet: uppercase,
 * lowercase, digits, then plus and slash.
 */
package okio;

public abstract class a {
    public static final byte[] a;

    static {
        ByteString defaultByteString = ByteString.EMPTY;
        a = ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
