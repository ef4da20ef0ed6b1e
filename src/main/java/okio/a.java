package okio;

public abstract class a {
    /**
     * Set from the standard Base64 alphabet below: 64 symbols ending in '+' and '/'.
     */
    public static final byte[] a;

    static {
        ByteString defaultByteString = ByteString.d;
        a = com.google.android.material.shape.e.m("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").c;
        com.google.android.material.shape.e.m("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
