package de.pellatec.truth;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app: GeoTruth's choice of
 * address family for its API requests (the DNS of SignedApiClient): e IPv6 first, c IPv4 first, f IPv6 only,
 * d IPv4 only, g as the system resolves.
 */
public final class g extends com.google.android.gms.common.wrappers.a {

    public static final g c = new g(1);
    public static final g d = new g(2);
    public static final g e = new g(3);
    public static final g f = new g(4);
    public static final g g = new g(5);

    private g(int kind) {
        super(kind);
    }
}
