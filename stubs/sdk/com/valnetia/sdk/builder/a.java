package com.valnetia.sdk.builder;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 *
 * The valnetia SDK's tracking-mode builder as EchoBravoviaPartner uses it: b() picks the mode
 * and a() builds it for com.google.firebase.a.b0. The modes belong to the tracking job, a later
 * issue.
 */
public final class a {

    public final a b() {
        return this;
    }

    public final a a() {
        return this;
    }
}
