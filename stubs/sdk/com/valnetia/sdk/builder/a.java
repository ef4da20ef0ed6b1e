package com.valnetia.sdk.builder;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The valnetia SDK's tracking-mode builder as EchoBravoviaPartner uses it: b() picks the default
 * (balanced) mode, and a() builds it for com.google.firebase.a.b0, which keeps it for h0. type is the
 * mode the location service reads (0 passive, 1 balanced, 2 active, 3 custom), desiredAccuracy
 * the accuracy it asks the location provider for.
 */
public final class a {

    public int type = 2;
    public String desiredAccuracy = "HIGH";
    public boolean defaultMode;

    public final a b() {
        type = 1;
        defaultMode = true;
        return this;
    }

    public final a a() {
        return this;
    }
}
