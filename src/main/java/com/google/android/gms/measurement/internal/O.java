package com.google.android.gms.measurement.internal;

/**
 * The consent state of PermissionsActivity: a some partner is still pending, b some partner is
 * already granted, c consent is due, d the policy links to show (LinkItem list), e the ids of the
 * pending partners.
 */
public final class O {
    public final boolean a;
    public final boolean b;
    public final boolean c;
    public final Object d;
    public final Object e;

    public O(boolean a, boolean b, boolean c, Object d, Object e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
